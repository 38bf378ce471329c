/*
 * Makes the inflater of a wrapped context apply one typeface to text views after inflation. For
 * the layout inflater service, getSystemService hands out a single FontInflater per wrapper and
 * passes every other service through. cloneInContext keeps the font behaviour when the framework
 * clones the inflater for another context. After each inflate the tree is walked, and every
 * TextView gets the Typeface, which is loaded from assets on first use and then shared by all
 * wrappers through the static field.
 */
package com.soldavik.familyphotoframe.calligraphy;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.xmlpull.v1.XmlPullParser;

/**
 * A ContextWrapper whose layout inflater gives each TextView that it inflates the app's font,
 * assets/Montserrat-Regular.otf.
 */
public class COM_SOLDAVIK_FLOWERCLOCK_CalligraphyContextWrapper extends ContextWrapper {

    static final String FONT = "Montserrat-Regular.otf";
    private static Typeface typeface;
    /**
     * Created on the first request and reused, so every caller of this wrapper gets the same
     * inflater.
     */
    private LayoutInflater inflater;

    private COM_SOLDAVIK_FLOWERCLOCK_CalligraphyContextWrapper(Context base) {
        super(base);
    }

    public static ContextWrapper wrap(Context base) {
        return new COM_SOLDAVIK_FLOWERCLOCK_CalligraphyContextWrapper(base);
    }

    @Override
    public Object getSystemService(String name) {
        if (!LAYOUT_INFLATER_SERVICE.equals(name)) return super.getSystemService(name);
        // Built from the base context's own inflater; asking this wrapper instead would call this
        // method again while inflater is still null, and loop.
        if (inflater == null) inflater = new FontInflater(LayoutInflater.from(getBaseContext()), this);
        return inflater;
    }

    static class FontInflater extends LayoutInflater {
        /**
         * Tried in order for a bare tag such as TextView, and the first package that holds the
         * class wins.
         */
        private static final String[] PREFIXES = {"android.widget.", "android.webkit.", "android.app."};

        FontInflater(LayoutInflater original, Context context) {
            super(original, context);
        }

        @Override
        public LayoutInflater cloneInContext(Context context) {
            return new FontInflater(this, context);
        }

        /** Finds the framework's classes that a layout names without a package. */
        @Override
        protected View onCreateView(String name, AttributeSet attrs) throws ClassNotFoundException {
            for (String prefix : PREFIXES) {
                try {
                    return createView(name, prefix, attrs);
                } catch (ClassNotFoundException e) {
                    // try the next package
                }
            }
            // The default lookup adds the android.view. prefix, which covers View itself.
            return super.onCreateView(name, attrs);
        }

        @Override
        public View inflate(XmlPullParser parser, ViewGroup root, boolean attachToRoot) {
            // With attachToRoot and a root, the result is the root itself, so its whole tree is
            // walked, including views that were already in it.
            View view = super.inflate(parser, root, attachToRoot);
            applyFont(view);
            return view;
        }

        private void applyFont(View view) {
            // Subclasses such as Button and EditText are TextViews too, so they also get the font.
            if (view instanceof TextView) {
                if (typeface == null) typeface = Typeface.createFromAsset(getContext().getAssets(), FONT);
                ((TextView) view).setTypeface(typeface);
            } else if (view instanceof ViewGroup) {
                // The recursion reaches TextViews at any depth of nested groups.
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) applyFont(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
