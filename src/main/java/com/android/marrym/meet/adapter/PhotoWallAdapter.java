/*
 * Shows local image file paths as thumbnails with checkboxes and lets the user pick at most 9 of
 * them. The selection lives in the HashMap the caller passes in, and getSelectionMap returns that
 * same object, so the caller and the adapter share it. Each bind resets the checkbox from the map
 * and installs a click listener that adds or removes the path. After every click the selected
 * count goes to the hosting PhotoWallActivity, so the context must be that activity.
 */
package com.android.marrym.meet.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.marrym.R;
import com.android.marrym.meet.commen.PhotoWallActivity;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.List;

public class PhotoWallAdapter extends ListAdapter {
    /**
     * Both key and value are the file path; only the keys are ever checked.
     */
    private HashMap<String, String> selectionMap;


    public PhotoWallAdapter(Context context, List<?> list, HashMap<String, String> selectionMap) {
        super(context, list);
        this.selectionMap = selectionMap;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();

            convertView = super.getView(position, convertView, parent);

            holder.initView(convertView);

            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();

        // Each list element must be a String file path, because initEvent casts it.
        Object object = list.get(position);
        initEvent(object, holder);
        return convertView;
    }

    public void initEvent(Object object, final ViewHolder holder) {
        final String filePath = (String) object;
        Picasso.with(context).load("file://" + filePath).fit().into(holder.photo_wall_item_photo);
        // The check state is set from the map on every bind because a recycled row still shows the
        // state of the position it held before.
        if (selectionMap.containsKey(filePath)) {
            holder.photo_wall_item_cb.setChecked(true);
        } else {
            holder.photo_wall_item_cb.setChecked(false);
        }

        // A new listener replaces the recycled row's old one on each bind, so the closure always
        // holds this position's filePath.
        holder.photo_wall_item_cb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (selectionMap.containsKey(filePath)) {
                    holder.photo_wall_item_cb.setChecked(false);
                    selectionMap.remove(filePath);
                } else {
                    // With 9 paths already selected, a tenth click is rejected and the map is left
                    // unchanged. The click has already checked the box, so it is unchecked again
                    // 50 ms later.
                    if (selectionMap.size() >= 9) {
                        v.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ((CheckBox) v).setChecked(false);
                            }
                        }, 50);
                        // The message is built by putting the limit, 9, in place of %s.
                        Toast.makeText(context, "最多选择%s张图片".replace("%s", 9 + ""), Toast.LENGTH_SHORT).show();
                    } else {
                        selectionMap.put(filePath, filePath);
                        holder.photo_wall_item_cb.setChecked(true);
                    }
                }

                ((PhotoWallActivity) context).updateButton(selectionMap.size());
            }
        });
    }

    public HashMap<String, String> getSelectionMap() {
        return selectionMap;
    }

    @Override
    public int inflate() {
        return R.layout.common_photo_wall_item;
    }

    class ViewHolder {
        CheckBox photo_wall_item_cb;
        ImageView photo_wall_item_photo;

        public void initView(View convertView) {
            photo_wall_item_cb = (CheckBox) convertView.findViewById(R.id.photo_wall_item_cb);
            photo_wall_item_photo = (ImageView) convertView.findViewById(R.id.photo_wall_item_photo);
        }
    }
}
