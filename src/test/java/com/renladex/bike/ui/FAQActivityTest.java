/*
 * Checks the common-questions path. The server's articles are replaced by two categories, and the
 * home screen's more-services bottom dialog opens the FAQ screen. That screen lists the categories
 * and shows the tapped one's article as plain text, without its HTML tags.
 */
package com.renladex.bike.ui;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.DialogFragment;
import android.widget.ListView;
import android.widget.TextView;

import backendstub.BackendServer;

import com.renladex.bike.R;
import com.renladex.bike.testutil.BikeTestRunner;
import com.renladex.bike.testutil.Device;
import com.renladex.bike.testutil.Screens;
import com.renladex.bike.testutil.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(BikeTestRunner.class)
public class FAQActivityTest {

    @Test
    public void commonQuestionsListTheArticleCategoriesAndShowTheTappedOnesArticle() {
        BackendServer server = BackendServer.startOnce();
        server.reset();
        Device.grantPermissions();
        // withState runs the lambda on the server's state and passes back its value, which is not
        // needed here. Clearing first leaves exactly these two categories.
        server.withState(s -> {
            s.articles.clear();
            s.articles.put("Unlocking", new String[]{"How to unlock", "<p>Scan the code on the bike.</p>"});
            // The test expects this second category put in to appear second in the list.
            s.articles.put("Parking", new String[]{"How to park", "<p>Park inside a station.</p>"});
            return null;
        });
        MainActivity main = Screens.home();
        main.findViewById(R.id.btn_more_service).performClick();
        // The bottom dialog fragment is added asynchronously, so the test polls for its tag before
        // reaching into its dialog.
        Wait.until("more services", () -> main.getSupportFragmentManager().findFragmentByTag("BottomDialogFragment") != null);
        ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("BottomDialogFragment"))
                .getDialog().findViewById(R.id.tvCommonQuestion).performClick();
        FAQActivity faq = Screens.next(main);
        ListView list = faq.findViewById(R.id.lv_faq_categories);
        Wait.until("the two categories", () -> list.getCount() == 2);
        assertEquals("Parking", list.getItemAtPosition(1));

        // No item view is needed here; 1 is both the position and the id of the Parking row.
        list.performItemClick(null, 1, 1);
        TextView article = faq.findViewById(R.id.tv_faq_article);
        // (?s) lets the dot cross line breaks, and \s+ accepts any whitespace between title and
        // body, so the check does not depend on how the screen spaces the two parts.
        Wait.until("the parking article", () -> article.getText().toString().matches("(?s)How to park\\s+Park inside a station.\\s*"));
    }
}
