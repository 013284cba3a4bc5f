package com.briveno.calendar.tmplayout2;

import android.app.Application;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import com.briveno.calendar.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Temporary check by the layout helper; deleted after use. */
@RunWith(RobolectricTestRunner.class)
public class InflateLayouts2Check {
    static void dump(View v, String ind, StringBuilder sb) {
        String id = "";
        if (v.getId() != View.NO_ID) {
            try { id = v.getResources().getResourceEntryName(v.getId()); } catch (Exception e) { id = "?" + v.getId(); }
        }
        sb.append(ind).append(v.getClass().getSimpleName()).append(' ').append(id).append(' ')
          .append(v.getLeft()).append(',').append(v.getTop()).append(' ').append(v.getWidth()).append('x').append(v.getHeight()).append('\n');
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), ind + "  ", sb);
        }
    }

    @Test public void inflateAll() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String[] names = System.getProperty("l2.names", "main").split(",");
        StringBuilder sb = new StringBuilder();
        for (String n : names) {
            int id = app.getResources().getIdentifier(n, "layout", app.getPackageName());
            sb.append("== ").append(n).append(" id=").append(Integer.toHexString(id)).append(" R=").append(n.equals("main") ? Integer.toHexString(R.layout.main) : "").append('\n');
            try {
                FrameLayout parent = new FrameLayout(app);
                View v = LayoutInflater.from(app).inflate(id, parent, false);
                v.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
                v.layout(0, 0, 320, 480);
                if (System.getProperty("l2.dump") != null) dump(v, "  ", sb);
            } catch (Throwable t) {
                sb.append("  FAIL ").append(t).append('\n');
                Throwable c = t.getCause();
                while (c != null) { sb.append("    cause ").append(c).append('\n'); c = c.getCause(); }
            }
        }
        System.out.println(sb);
    }
}
