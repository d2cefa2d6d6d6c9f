package com.example.noman.doctorsides.FragmentDoctor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatDialogFragment;
import android.util.Base64;
import android.view.View;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Base of every screen: binds the @view fields and @onClick methods by id name and holds the
 * helpers the screens share.
 */
public class ParentFragment extends AppCompatDialogFragment {

    public View mFragView;

    /**
     * Sets each @view field of the fragment to the view in mFragView whose id has the field's
     * name, and makes each @onClick method run when the view of its name is clicked. A name with
     * no such view (or a view of another type) is left alone.
     */
    public void initAnnotation(Object fragment) {
        // Needs an attached fragment, since getActivity() is used here, and mFragView already set,
        // since findByName searches it.
        String packageName = getActivity().getPackageName();
        // getDeclaredFields covers only the fragment's own class, so @view fields declared in a
        // superclass are not bound.
        for (Field field : fragment.getClass().getDeclaredFields()) {
            if (!field.isAnnotationPresent(view.class))
                continue;
            View found = findByName(field.getName(), packageName);
            // The type check keeps field.set from throwing IllegalArgumentException on a view of
            // another class; such a field stays as it was.
            if (found != null && field.getType().isInstance(found)) {
                try {
                    field.setAccessible(true);
                    field.set(fragment, found);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
        // Handlers are invoked with no arguments, so a marked method with parameters throws on its
        // first click, not here.
        for (final Method method : fragment.getClass().getDeclaredMethods()) {
            if (!method.isAnnotationPresent(onClick.class))
                continue;
            View found = findByName(method.getName(), packageName);
            if (found == null)
                continue;
            final Object target = fragment;
            // Lets private handler methods be invoked.
            method.setAccessible(true);
            found.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        method.invoke(target);
                    } catch (Exception e) {
                        // invoke wraps the handler's own exception in InvocationTargetException;
                        // rethrowing its cause makes the crash show the handler's exception.
                        throw new RuntimeException(e.getCause() != null ? e.getCause() : e);
                    }
                }
            });
        }
    }

    private View findByName(String name, String packageName) {
        // getIdentifier returns 0 when no id resource has this name.
        int id = getResources().getIdentifier(name, "id", packageName);
        return id == 0 ? null : mFragView.findViewById(id);
    }

    public void removeError(TextInputLayout ti) {
        ti.setError(null);
    }

    public void showToast(String message) {
        // A reply may arrive after its screen has gone, with no activity left to show it on.
        if (getActivity() != null)
            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    public boolean isEntered(String text) {
        return text != null && !text.trim().isEmpty();
    }

    public String capFirst(String text) {
        if (text == null || text.isEmpty())
            return "";
        // Only the first character is upper-cased, in the device's default locale; the rest is
        // kept as given.
        return text.substring(0, 1).toUpperCase() + text.substring(1);
    }

    /**
     * A round letter avatar: the first letter of text in white on a colour chosen from the text.
     */
    public Drawable getTextDrawable(String text) {
        // Null or blank text gives an empty letter, so only the coloured circle is drawn.
        final String letter = isEntered(text) ? text.trim().substring(0, 1).toUpperCase() : "";
        final int[] colours = {0xFF1565C0, 0xFF2E7D32, 0xFFC62828, 0xFF6A1B9A, 0xFFEF6C00};
        // The colour depends only on the letter, so names with the same first letter share a
        // colour.
        final int colour = colours[Math.abs(letter.hashCode()) % colours.length];
        return new Drawable() {
            private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

            @Override
            public void draw(Canvas canvas) {
                // The smaller side is the diameter, so the circle fits bounds that are not square;
                // the text is half that height.
                float size = Math.min(getBounds().width(), getBounds().height());
                paint.setColor(colour);
                canvas.drawCircle(getBounds().exactCenterX(), getBounds().exactCenterY(), size / 2, paint);
                paint.setColor(0xFFFFFFFF);
                paint.setTextSize(size / 2);
                paint.setTextAlign(Paint.Align.CENTER);
                // Ascent is negative and descent positive, so subtracting their mean from the
                // centre puts the glyph's middle on the circle's centre.
                canvas.drawText(letter, getBounds().exactCenterX(),
                        getBounds().exactCenterY() - (paint.descent() + paint.ascent()) / 2, paint);
            }

            @Override
            public void setAlpha(int alpha) {
                paint.setAlpha(alpha);
            }

            @Override
            public void setColorFilter(ColorFilter colorFilter) {
                paint.setColorFilter(colorFilter);
            }

            @Override
            public int getOpacity() {
                // Translucent because the corners outside the circle are left transparent.
                return PixelFormat.TRANSLUCENT;
            }
        };
    }

    /**
     * Turns a yyyy-MM-dd date into "dd Month, yyyy"; anything that is not such a date comes back
     * unchanged.
     */
    public String convertDate(String date) {
        SimpleDateFormat in = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        // Strict parsing rejects dates such as "2020-13-40" instead of rolling them into a later
        // month.
        in.setLenient(false);
        try {
            // "1985-02-03" becomes "03 February, 1985".
            return new SimpleDateFormat("dd MMMM, yyyy", Locale.US).format(in.parse(date));
        } catch (ParseException e) {
            return date;
        }
    }

    /**
     * Turns "HH:mm[:ss]" into "hh:mm AM/PM", first from GMT to the device's zone when
     * isLocalTimeZone is set; anything else comes back unchanged.
     */
    public String convertTime(String time, boolean isLocalTimeZone) {
        // time must not be null. "09:30" is read as HH:mm; any longer text, such as "09:30:00", as
        // HH:mm:ss.
        SimpleDateFormat in = new SimpleDateFormat(time.length() > 5 ? "HH:mm:ss" : "HH:mm", Locale.US);
        in.setLenient(false);
        if (isLocalTimeZone)
            in.setTimeZone(TimeZone.getTimeZone("GMT"));
        try {
            return new SimpleDateFormat("hh:mm a", Locale.US).format(in.parse(time));
        } catch (ParseException e) {
            return time;
        }
    }

    /**
     * Returns "" for an acceptable password, otherwise what it lacks.
     */
    public String getPasswordStrength(String password) {
        // password must not be null.
        if (password.length() < 6)
            return "Password must be at least 6 characters";
        // matches() must match the whole string, hence the surrounding ".*"; one letter and one
        // digit anywhere are enough.
        if (!password.matches(".*[A-Za-z].*") || !password.matches(".*[0-9].*"))
            return "Password must contain letters and numbers";
        return "";
    }

    public String getEncoded64ImageStringFromBitmap(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // JPEG at quality 70 drops any transparency. NO_WRAP keeps the Base64 text on one line.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 70, stream);
        return Base64.encodeToString(stream.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * The page at position for a TabsPagerAdapter owned by this screen; screens with a pager
     * override it.
     */
    public Fragment getItem(int position) {
        // Screens without a pager return null.
        return null;
    }
}
