package com.renladex.bike.globalization;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Rewrites freshly inflated views so that texts given as string resources in a layout are read
 * again through the context's resources (RestringResources, which may hold translated texts).
 */
public class ViewTransformerManager {

    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    /**
     * Rewrites one kind of view.
     */
    public interface ViewTransformer {
        /**
         * The views this transformer handles, subclasses included.
         */
        Class<? extends View> getViewType();

        void transform(View view, AttributeSet attrs);
    }

    private final List<ViewTransformer> transformers = new ArrayList<>();

    /**
     * The transformers the bike app needs: text and hint of every TextView (buttons, edit texts
     * and check boxes are TextViews).
     */
    public static ViewTransformerManager default4Bike() {
        ViewTransformerManager manager = new ViewTransformerManager();
        manager.registerTransformer(new TextViewTransformer());
        return manager;
    }

    public void registerTransformer(ViewTransformer transformer) {
        transformers.add(transformer);
    }

    /**
     * Applies every transformer whose type the view is an instance of. A null view or null
     * attributes are returned unchanged.
     */
    public View transform(View view, AttributeSet attrs) {
        if (view == null || attrs == null) {
            return view;
        }
        for (ViewTransformer transformer : transformers) {
            if (transformer.getViewType().isInstance(view)) {
                transformer.transform(view, attrs);
            }
        }
        return view;
    }

    static final class TextViewTransformer implements ViewTransformer {
        @Override
        public Class<? extends View> getViewType() {
            return TextView.class;
        }

        @Override
        public void transform(View view, AttributeSet attrs) {
            TextView textView = (TextView) view;
            Context context = textView.getContext();
            int textId = attrs.getAttributeResourceValue(ANDROID_NS, "text", 0);
            if (textId != 0) {
                textView.setText(context.getResources().getText(textId));
            }
            int hintId = attrs.getAttributeResourceValue(ANDROID_NS, "hint", 0);
            if (hintId != 0) {
                textView.setHint(context.getResources().getText(hintId));
            }
        }
    }
}
