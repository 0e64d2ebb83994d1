/*
 * Checks two RecyclerView adapters by binding rows into one reused holder and comparing the bitmap
 * in iv_icon with a freshly decoded drawable. DeviceAdapter must pick a signal icon by RSSI band.
 * FunctionAdapter must show the selected icon only for the row that selectItem marked. Native
 * graphics mode is needed so that Bitmap.sameAs compares real pixels.
 */
package com.velvabex.app.fitness;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.velvabex.app.fitness.adapter.DeviceAdapter;
import com.velvabex.app.fitness.adapter.FunctionAdapter;
import com.velvabex.app.fitness.bean.DeviceInfo;
import com.velvabex.app.fitness.bean.FunctionBean;
import com.velvabex.app.fitness.util.BitmapUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AdapterTest {

    /**
     * Returns the bitmap the bound row shows, or null when the adapter set no drawable; the
     * out-of-range RSSI case relies on that null. The cast assumes any drawable that was set is a
     * BitmapDrawable.
     */
    private static Bitmap icon(RecyclerView.ViewHolder holder) {
        BitmapDrawable drawable = (BitmapDrawable) ((ImageView) holder.itemView.findViewById(R.id.iv_icon)).getDrawable();
        return drawable == null ? null : drawable.getBitmap();
    }

    /**
     * Every mode built here gets the same pair of distinct normal and selected icons, so the
     * bitmap alone tells which one the adapter chose, and only selection decides it.
     */
    private static FunctionBean mode(String name) {
        FunctionBean bean = new FunctionBean();
        bean.setNormalIcon(R.drawable.shaping);
        bean.setSelectedIcon(R.drawable.shaping_s);
        bean.setName(name);
        return bean;
    }

    @Test
    public void theSignalIconFollowsTheRssiMagnitude() {
        // Each pair is an RSSI and the icon expected for it, taken on both edges of every band:
        // -80 must still give signal_2 while -79 already gives signal_3, so an off-by-one boundary
        // fails the loop.
        int[][] levels = {{-100, R.drawable.signal_1}, {-99, R.drawable.signal_2}, {-80, R.drawable.signal_2},
                {-79, R.drawable.signal_3}, {-60, R.drawable.signal_3}, {-59, R.drawable.signal_4},
                {-40, R.drawable.signal_4}, {-39, R.drawable.signal_5}, {-20, R.drawable.signal_5}};
        List<DeviceInfo> devices = new ArrayList<>();
        for (int[] level : levels) {
            DeviceInfo device = new DeviceInfo();
            device.setRssi(level[0]);
            devices.add(device);
        }
        // -19 lies above the strongest band tested, so the final bind expects no icon at all
        // rather than signal_5.
        DeviceInfo tooClose = new DeviceInfo();
        tooClose.setRssi(-19);
        devices.add(tooClose);
        DeviceAdapter adapter = new DeviceAdapter(devices, R.layout.item_dialog_recycleview);
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(Phone.app()), 0);

        for (int i = 0; i < levels.length; i++) {
            adapter.onBindViewHolder(holder, i);
            assertTrue(levels[i][0] + " dBm", icon(holder).sameAs(BitmapUtils.decodeSampledBitmap(levels[i][1], 0, 0)));
        }
        adapter.onBindViewHolder(holder, levels.length);
        assertNull(icon(holder));
    }

    @Test
    public void theSelectedModeShowsItsSelectedIcon() {
        List<FunctionBean> modes = Arrays.asList(mode("shaping"), mode("body"));
        FunctionAdapter adapter = new FunctionAdapter(modes, R.layout.item_main_recycleview, Phone.app());
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(Phone.app()), 0);

        // Only position 1 is marked, so row 1 must decode to shaping_s while row 0, bound
        // afterwards in the same holder, must fall back to plain shaping.
        adapter.selectItem(1);
        adapter.onBindViewHolder(holder, 1);
        assertTrue(icon(holder).sameAs(BitmapUtils.decodeSampledBitmap(R.drawable.shaping_s, 0, 0)));
        adapter.onBindViewHolder(holder, 0);
        assertTrue(icon(holder).sameAs(BitmapUtils.decodeSampledBitmap(R.drawable.shaping, 0, 0)));
    }
}
