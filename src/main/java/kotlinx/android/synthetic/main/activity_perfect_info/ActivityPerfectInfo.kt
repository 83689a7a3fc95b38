// The view properties of layout activity_perfect_info, as kotlin-android-extensions generated them.
package kotlinx.android.synthetic.main.activity_perfect_info

import android.widget.EditText
import android.widget.TextView
import com.renladex.bike.R

/**
 * Each property runs findViewById again on every read, and the !! throws a NullPointerException
 * when the activity's current layout has no view with that id.
 */
val android.app.Activity.etPhoneNo: EditText get() = findViewById<EditText>(R.id.etPhoneNo)!!
val android.app.Activity.inputUserName: EditText get() = findViewById<EditText>(R.id.inputUserName)!!
val android.app.Activity.inputIdCard: EditText get() = findViewById<EditText>(R.id.inputIdCard)!!
val android.app.Activity.inputMobile: EditText get() = findViewById<EditText>(R.id.inputMobile)!!
val android.app.Activity.finishClick: TextView get() = findViewById<TextView>(R.id.finishClick)!!
