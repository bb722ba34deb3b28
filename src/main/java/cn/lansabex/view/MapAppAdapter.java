/*
 * A list adapter that shows one row per MapAPP, filling the row's single TextView with the app
 * name. The caller supplies the data through setList. getCount returns zero until a list is set.
 * getView reuses recycled rows and reaches their TextView through a CellHolder stored in the row's
 * tag.
 */
package cn.lansabex.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.lansabex.mode.MapAPP;
import cn.lansabex.yrkj.R;

import java.util.ArrayList;

public class MapAppAdapter extends BaseAdapter {
    private Context context;
    /**
     * This holds the caller's list by reference. Because setList does not refresh the view, the
     * caller must trigger a refresh such as notifyDataSetChanged.
     */
    private ArrayList<MapAPP> mapAPPs;

    public MapAppAdapter(Context context) {
        super();
        this.context = context;
    }
    public void setList(ArrayList<MapAPP> mapAPPs) {
        this.mapAPPs = mapAPPs;
    }
    @Override
    public int getCount() {
        // A null list reports zero rows, so getView is not asked for positions before setList has
        // been called.
        return mapAPPs!=null?mapAPPs.size():0;
    }
    @Override
    public Object getItem(int position) {
        return null;
    }
    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CellHolder holder;
        // Rows are inflated only when there is no recycled view, and the TextView is cached in the
        // tag, so scrolling avoids repeated findViewById calls.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.map_item, null);
            holder = CellHolder.findAndCacheViews(convertView);
            convertView.setTag(holder);
        } else {
            holder = (CellHolder) convertView.getTag();
        }
        MapAPP mapAPP = mapAPPs.get(position);
        holder.tvMapName.setText(mapAPP.getMap_appName());
        return convertView;
    }

    private static class CellHolder {

        private TextView tvMapName;

        public static CellHolder findAndCacheViews(View view) {
            CellHolder holder = new CellHolder();
            holder.tvMapName = (TextView)view.findViewById(R.id.tv_map_app_name);
            return holder;
        }
    }
}
