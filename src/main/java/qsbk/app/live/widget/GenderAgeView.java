/*
 * Sets a gender badge from a user: the female background when the gender equals the female
 * constant, the male one for any other value, and the age as text.
 */
package qsbk.app.live.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import qsbk.app.core.model.User;
import qsbk.app.live.R;

/**
 * 性别年龄标签：按性别换底色，文字为年龄。
 */
public class GenderAgeView extends AppCompatTextView {

    public GenderAgeView(Context context) {
        this(context, null);
    }

    public GenderAgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGenderAge(User user) {
        setBackgroundResource(User.GENDER_FEMALE.equals(user.getGender()) ? R.drawable.live_gender_female_bg : R.drawable.live_gender_male_bg);
        // An age of zero or less leaves the text empty, so only the badge shows.
        setText(user.age > 0 ? String.valueOf(user.age) : "");
    }
}
