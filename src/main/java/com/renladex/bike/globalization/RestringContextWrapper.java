/*
 * Wraps a Context so that the LayoutInflater it hands out routes view creation through a Factory2.
 * The factory builds the view itself, then passes the view and its attributes to a
 * ViewTransformerManager. The inflater is cloned from the base context's inflater once and then
 * cached, so all inflation through this context shares one factory. Short tag names are tried
 * against the framework packages in turn, and qualified names are created directly.
 */
package com.renladex.bike.globalization;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;
import android.util.AttributeSet;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;

/**
 * Context wrapper whose layout inflater hands every view it creates to a ViewTransformerManager,
 * so texts from string resources go through the translated resources.
 */
public class RestringContextWrapper extends ContextWrapper {

    /**
     * Tried in this order for tags with no dot. For example, "TextView" matches on the first try,
     * "WebView" on the second and "SurfaceView" only on the fourth.
     */
    private static final String[] VIEW_PREFIXES = {"android.widget.", "android.webkit.",
            "android.app.", "android.view."};

    private final ViewTransformerManager transformerManager;
    /**
     * Created on the first inflater lookup and reused afterwards. Nothing guards it against
     * concurrent first calls.
     */
    private LayoutInflater inflater;

    private RestringContextWrapper(Context base, ViewTransformerManager transformerManager) {
        super(base);
        this.transformerManager = transformerManager;
    }

    public static Context wrap(Context base, ViewTransformerManager transformerManager) {
        return new RestringContextWrapper(base, transformerManager);
    }

    @Override
    public Object getSystemService(String name) {
        if (LAYOUT_INFLATER_SERVICE.equals(name)) {
            if (inflater == null) {
                LayoutInflater original = (LayoutInflater) super.getSystemService(name);
                // Cloning with this wrapper as the context keeps the base context's own inflater
                // untouched. It also gives inflated views this wrapper as their context.
                inflater = original.cloneInContext(this);
                inflater.setFactory2(new TransformingFactory(inflater, transformerManager));
            }
            return inflater;
        }
        return super.getSystemService(name);
    }

    /**
     * Creates the views itself (so that it sees their attributes), then transforms them. Tags it
     * does not know (fragment...) are left to the inflater's other factories.
     */
    private static final class TransformingFactory implements LayoutInflater.Factory2 {
        private final LayoutInflater inflater;
        private final ViewTransformerManager transformerManager;

        TransformingFactory(LayoutInflater inflater, ViewTransformerManager transformerManager) {
            this.inflater = inflater;
            this.transformerManager = transformerManager;
        }

        @Override
        public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
            // The inflater handles these tags itself, or through other factories, so returning
            // null hands them back.
            if (name.equals("fragment") || name.equals("blink") || name.equals("requestFocus")
                    || name.equals("tag") || name.equals("include") || name.equals("merge")) {
                return null;
            }
            View view = null;
            // A name without a dot is a framework short name, which needs a package prefix.
            if (name.indexOf('.') == -1) {
                for (String prefix : VIEW_PREFIXES) {
                    // createView returns null when this prefix does not match, so the loop moves
                    // on to the next one. If all four miss, view stays null.
                    view = createView(context, name, prefix, attrs);
                    if (view != null) {
                        break;
                    }
                }
            } else {
                view = createView(context, name, null, attrs);
            }
            // A null view passes through transform unchanged, so the inflater falls back to its
            // own creation of that tag.
            return transformerManager.transform(view, attrs);
        }

        @Override
        public View onCreateView(String name, Context context, AttributeSet attrs) {
            // The Factory form has no parent, so it delegates with null.
            return onCreateView(null, name, context, attrs);
        }

        private View createView(Context context, String name, String prefix, AttributeSet attrs) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // From Q on, createView accepts the context passed in by the inflater, which
                    // may be a themed child context.
                    return inflater.createView(context, name, prefix, attrs);
                }
                // Before Q, createView takes no context and uses the one the inflater is currently
                // working with.
                return inflater.createView(name, prefix, attrs);
            } catch (ClassNotFoundException | InflateException e) {
                return null;
            }
        }
    }
}
