/*
 * Binds FunctionBean items to rows with a localized label, an icon and a click handler. Each
 * stored function name, in Chinese or English, is mapped to a string resource, and the item's
 * selected flag decides which of its two drawables is shown. Clicks go to the registered listener,
 * which can call selectItem to keep exactly one item selected and redraw the list.
 */
package com.velvabex.app.fitness.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvabex.app.fitness.R;
import com.velvabex.app.fitness.adapter.base.BaseRecyclerAdapter;
import com.velvabex.app.fitness.bean.FunctionBean;

import java.util.List;

public class FunctionAdapter extends BaseRecyclerAdapter<FunctionBean> {

    public interface OnItemClickListener {
        /**
         * 元素点击
         * @param position 索引
         * @param model 元素
         */
        void onItemClick(int position, FunctionBean model);
    }
    /**
     * Must be set through setListener before any row is clicked, since onClick calls it without a
     * null check.
     */
    OnItemClickListener listener;
    private Context context;
    public FunctionAdapter(List<FunctionBean> data, int resId, Context context) {
        super(data, resId);
        this.context=context;
    }

    @Override
    protected void onBindItem(ViewHolder holder, final int position, final FunctionBean model) {
        TextView tv = (TextView) holder.itemView.findViewById(R.id.tv_functionName);
        LinearLayout ll=(LinearLayout)holder.itemView.findViewById(R.id.ll_item);
        ImageView iv=(ImageView)holder.itemView.findViewById(R.id.iv_icon);
        Bitmap bitmap=null;
        // Names are compared exactly and case-sensitively; a name matching none of the twelve
        // pairs leaves the TextView untouched, so a recycled row would keep its previous label.
        if(model.getFunctionName().equals("塑形")||model.getFunctionName().equals("shaping")){
            tv.setText(context.getResources().getString(R.string.function_suoxing));
        }else if (model.getFunctionName().equals("燃脂")||model.getFunctionName().equals("fatburn")){
            tv.setText(context.getResources().getString(R.string.function_ranzhi));
        }else if (model.getFunctionName().equals("美体")||model.getFunctionName().equals("body")){
            tv.setText(context.getResources().getString(R.string.function_meiti));
        }else if (model.getFunctionName().equals("揉捏")||model.getFunctionName().equals("kneading")){
            tv.setText(context.getResources().getString(R.string.function_roulie));
        }else if (model.getFunctionName().equals("推拿")||model.getFunctionName().equals("massage")){
            tv.setText(context.getResources().getString(R.string.function_tuina));
        }else if (model.getFunctionName().equals("增肌")||model.getFunctionName().equals("muscleincrease")){
            tv.setText(context.getResources().getString(R.string.function_zengji));
        }else if (model.getFunctionName().equals("按压")||model.getFunctionName().equals("pressing")){
            tv.setText(context.getResources().getString(R.string.function_anya));
        }else if (model.getFunctionName().equals("放松")||model.getFunctionName().equals("relax")){
            tv.setText(context.getResources().getString(R.string.function_fangsong));
        }else if (model.getFunctionName().equals("瘦身")||model.getFunctionName().equals("slimming")){
            tv.setText(context.getResources().getString(R.string.function_shoushen));
        }else if (model.getFunctionName().equals("拉伸")||model.getFunctionName().equals("stretch")){
            tv.setText(context.getResources().getString(R.string.function_lashen));
        }else if (model.getFunctionName().equals("敲击")||model.getFunctionName().equals("tap")){
            tv.setText(context.getResources().getString(R.string.function_qiaoji));
        }else if (model.getFunctionName().equals("热身")||model.getFunctionName().equals("warmup")){
            tv.setText(context.getResources().getString(R.string.function_reshen));
        }

        // The selected flag picks between the two drawable ids; the bitmap is decoded again on
        // every bind.
        if(model.isSelected())
            bitmap = BitmapFactory.decodeResource(context.getResources(), model.getSelectDrawableId());
        else
            bitmap = BitmapFactory.decodeResource(context.getResources(), model.getDrawableId());
        iv.setImageBitmap(bitmap);

        ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    // The position and model are captured at bind time, so the callback reports
                    // the values from the last time this row was bound.
                    listener.onItemClick(position,model);
            }
        });
    }

    public void setListener(OnItemClickListener listener){
        this.listener=listener;
    }

    /**
     * Single selection: with five items and position 2, only item 2 becomes selected and the other
     * four are cleared; a position outside the list clears every item.
     */
    public void selectItem(int position){
        for(int i=0;i<items.size();i++){
            if(position == i){
                //选中当前触摸的
                items.get(i).setSelected(true);
            }else {
                items.get(i).setSelected(false);
            }
        }
        // A full refresh is needed because the previously selected row, wherever it is, must also
        // switch back to its unselected icon.
        notifyDataSetChanged();
    }

}
