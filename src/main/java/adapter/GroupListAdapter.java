/*
 * Feeds an expandable list from a list of SysDic records, where each record is a group row and the
 * records returned by its getChildren are that group's child rows. Group rows show the record's
 * name beside an arrow icon, and child rows show the child's description converted to styled text
 * by ViewTextUtils. Both row types reuse recycled views through small holder objects kept in the
 * view tag. The list can be swapped with setGroups, which asks the widget to redraw.
 */
package adapter;

import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.util.ViewTextUtils;

import com.android.mxt.R;
import com.android.mxt.beans.SysDic;

import java.util.List;

public class GroupListAdapter extends BaseExpandableListAdapter {
    /**
     * May be null, and the count methods then report zero. getChild and getGroup index it
     * directly, so they must only be called with positions the counts allow.
     */
    public List<SysDic> groups;

    public GroupListAdapter(List<SysDic> groups) {
        this.groups = groups;
    }

    @Override
    public SysDic getChild(int groupPosition, int childPosition) {
        SysDic group = groups.get(groupPosition);
        return group.getChildren().get(childPosition);
    }

    @Override
    public SysDic getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    public void setGroups(List<SysDic> groups) {
        this.groups = groups;
        notifyDataSetChanged();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions, which is why hasStableIds returns false.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View view,
                             ViewGroup parent) {
        ChildViewHolder holder = null;
        // A null view means no recycled row is available, so a new one is inflated and its holder
        // is stored in the tag. Otherwise the tag already holds the holder made here earlier.
        if (null == view) {
            LayoutInflater factory = LayoutInflater.from(parent.getContext());
            view = factory.inflate(R.layout.item_group_child, parent, false);
            holder = new ChildViewHolder();
            holder.label = view.findViewById(R.id.ggtv_label);
            view.setTag(holder);
        } else {
            holder = (ChildViewHolder) view.getTag();
        }
        SysDic child = getChild(groupPosition, childPosition);
        Spanned htmlCont = ViewTextUtils.toSpanned(child.getDicDesc());
        holder.label.setText(htmlCont);
        return view;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        if (groups == null) return 0;
        int childrenCount = 0;
        SysDic group = getGroup(groupPosition);
        if (group != null) {
            // Assumes every non-null group returns a non-null children list; an empty list gives
            // zero.
            childrenCount = group.getChildren().size();
        }
        return childrenCount;
    }

    @Override
    public int getGroupCount() {
        if (groups == null) return 0;
        return groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup parent) {
        GroupViewHolder holder = null;
        if (null == view) {
            LayoutInflater factory = LayoutInflater.from(parent.getContext());
            view = factory.inflate(R.layout.item_expand_options, parent, false);

            holder = new GroupViewHolder();

            holder.title = (TextView) view.findViewById(R.id.option_title);
            holder.icon = (ImageView) view.findViewById(R.id.option_icon);
            view.setTag(holder);
        } else {
            holder = (GroupViewHolder) view.getTag();
        }

        SysDic group = (SysDic) getGroup(groupPosition);
        holder.title.setText(group.getDicName());
        holder.icon.setImageResource(R.drawable.arrow_down_default);
        // Set on every bind because a recycled row keeps the previous group's selected state.
        holder.icon.setSelected(isExpanded);

        return view;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Child rows are never selectable.
        return false;
    }

    public static class GroupViewHolder {
        public TextView title;
        public ImageView icon;
    }

    public static class ChildViewHolder {
        public TextView label;
    }


}
