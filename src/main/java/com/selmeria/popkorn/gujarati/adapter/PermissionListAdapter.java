/*
 * Lists runtime permissions; each row shows a name, a description and a switch reflecting whether
 * that permission is granted right now. Rows are recycled through a holder, and the grant state is
 * checked afresh on every bind. Flipping the switch of an ungranted row asks the hosting activity
 * to request that single permission. The result goes to the activity, and the list shows it the
 * next time rows are bound.
 */
package com.selmeria.popkorn.gujarati.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.selmeria.popkorn.gujarati.R;
import com.selmeria.popkorn.gujarati.model.PermissionModel;

import java.util.List;

public class PermissionListAdapter extends BaseAdapter {

    private Activity mContext;
    private LayoutInflater mInflater;
    private List<PermissionModel> mPermission;

    /**
     * Constructor
     *
     * @param context activity hosting the list
     * @param list    data
     */
    public PermissionListAdapter(Activity context,
                                 List<PermissionModel> list) {
        this.mContext = context;
        this.mPermission = list;
        this.mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so no rows are shown.
        return (mPermission == null) ? 0 : mPermission.size();
    }

    @Override
    public Object getItem(int position) {
        return mPermission.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        PermissionHolder holder;
        if (convertView == null) {
            // Inflated with no parent, so the row root's layout attributes from XML are not
            // applied.
            convertView = mInflater.inflate(R.layout.list_item_permission, null);

            holder = new PermissionHolder();
            holder.tvPermissionName = (TextView) convertView.findViewById(R.id.tv_permission_name);
            holder.tvPermissionDetail = (TextView) convertView.findViewById(R.id.tv_permission_detail);
            holder.switchPermission = (Switch) convertView.findViewById(R.id.switch_granted);
            convertView.setTag(holder);
        } else {
            holder = (PermissionHolder) convertView.getTag();
        }

        holder.tvPermissionName.setText(mPermission.get(position).getPermissionName());
        holder.tvPermissionDetail.setText(mPermission.get(position).getPermissionDetail());
        // Read on every bind, so rows follow grants made since the last refresh.
        boolean hasPermission = (ActivityCompat.checkSelfPermission(mContext, mPermission.get(position).getPermission()) ==
                PackageManager.PERMISSION_GRANTED);
        holder.switchPermission.setOnCheckedChangeListener(null);
        holder.switchPermission.setChecked(ActivityCompat.checkSelfPermission(mContext, mPermission.get(position).getPermission()) !=
                PackageManager.PERMISSION_GRANTED ? false : true);
        // A recycled row's listener is cleared before the switch is set, so only an ungranted row
        // asks for its own permission.
        if(!hasPermission) {
            holder.switchPermission.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Every row uses request code 0, so the activity's result callback cannot tell
                    // rows apart by code.
                    ActivityCompat.requestPermissions(mContext,
                            new String[]{mPermission.get(position).getPermission()},
                            0);
                }
            });
        }

        return convertView;
    }

    /**
     * Per-row cache of child views, kept as the row's tag so lookups run once per inflated row.
     */
    class PermissionHolder {
        TextView tvPermissionName;
        TextView tvPermissionDetail;
        Switch switchPermission;
    }
}
