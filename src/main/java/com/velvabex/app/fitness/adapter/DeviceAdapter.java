/*
 * Binds each DeviceInfo to a list row showing its name, address and a signal-strength icon chosen
 * from the absolute RSSI value. setData replaces the backing list and redraws every row, so
 * callers rebuild the list rather than change single items.
 */
package com.velvabex.app.fitness.adapter;

import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvabex.app.fitness.R;
import com.velvabex.app.fitness.adapter.base.BaseRecyclerAdapter;
import com.velvabex.app.fitness.bean.DeviceInfo;
import com.velvabex.app.fitness.util.BitmapUtils;
import com.velvabex.app.fitness.util.Logger2;

import java.util.List;

/**
* @desc 设备列表适配器
*/
public class DeviceAdapter extends BaseRecyclerAdapter<DeviceInfo> {

    public DeviceAdapter(List<DeviceInfo> data, int resId) {
        super(data, resId);
    }

    @Override
    protected void onBindItem(ViewHolder holder, int position, DeviceInfo model) {
        TextView tvDeviceName = (TextView) holder.itemView.findViewById(R.id.tv_deviceName);
        TextView tvAddress = (TextView) holder.itemView.findViewById(R.id.tv_address);
        ImageView iv = (ImageView) holder.itemView.findViewById(R.id.iv_icon);
        Bitmap bitmap = null;
        tvDeviceName.setText(model.getName());
        tvAddress.setText(model.getAddress());
        // RSSI readings are negative, so the absolute value makes larger numbers mean weaker
        // signals: -72 becomes 72, which fails the 100 and 80 tests and picks signal_3.
        int rssi = Math.abs(model.getRssi());
        Logger2.log("rssi=",rssi);
        // Bands: 100 and above gives signal_1, 80-99 gives signal_2, 60-79 signal_3, 40-59
        // signal_4, 20-39 signal_5; anything below 20 matches no branch and bitmap stays null.
        if (rssi >= 100) {
            int resourceId = R.drawable.signal_1;
            bitmap = BitmapUtils.decodeSampledBitmap(resourceId,0,0);
        }else if (rssi >= 80){
            int resourceId = R.drawable.signal_2;
            bitmap = BitmapUtils.decodeSampledBitmap(resourceId,0,0);
        }else if (rssi >= 60){
            int resourceId = R.drawable.signal_3;
            bitmap = BitmapUtils.decodeSampledBitmap(resourceId,0,0);
        }else if (rssi >= 40){
            int resourceId = R.drawable.signal_4;
            bitmap = BitmapUtils.decodeSampledBitmap(resourceId,0,0);
        }else if (rssi >= 20){
            int resourceId = R.drawable.signal_5;
            bitmap = BitmapUtils.decodeSampledBitmap(resourceId,0,0);
        }
        // Setting a null bitmap clears the icon, so a recycled row never keeps the previous
        // device's signal image.
        iv.setImageBitmap(bitmap);
    }

    public void setData(List<DeviceInfo> data) {
        // Swaps the base class's list reference instead of copying, so later changes to the
        // caller's list show up on the next refresh.
        items = data;
        notifyDataSetChanged();
    }

}
