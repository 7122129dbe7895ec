/*
 * Shows the AppView entries as rows of a checkbox and an icon, and writes each checkbox change
 * back into the matching entry's enabled flag. getApps then collects the process names of the
 * checked entries, which MainActivity passes on to the timer screen.
 */
package com.dalrira.limit;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public class ListAdapter extends BaseAdapter {
    private List<AppView> appViews;
    private Context context;

    public ListAdapter(Context context, List<AppView> appViews) {
        this.context = context;
        this.appViews = appViews;
    }

    @Override
    public int getCount() {
        return appViews.size();
    }

    @Override
    public Object getItem(int position) {
        return appViews.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item, parent, false);
        }
        AppView appView = getApp(position);
        CheckBox check = convertView.findViewById(R.id.checkBox);
        check.setText(appView.name);
        check.setOnCheckedChangeListener(listener);
        // The tag is set before setChecked, so when a reused row fires the listener, the position
        // read back is this row's and the old row's entry is left alone.
        check.setTag(position);
        check.setChecked(appView.enabled);

        ImageView icon = convertView.findViewById(R.id.img);
        icon.setImageDrawable(appView.icon);
        return convertView;
    }

    public AppView getApp(int position) {
        return ((AppView) getItem(position));
    }

    public ArrayList<String> getApps() {
        // Takes the processName of each checked entry, in list order; an empty result means
        // nothing is checked, which MainActivity answers with a message.
        ArrayList<String> processNames = new ArrayList<>();
        for (AppView i: appViews) {
            if (i.enabled)
                processNames.add(i.info.processName);
        }
        return processNames;
    }

    private CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The tag holds the row position as an Integer, set in getView.
            getApp((Integer) buttonView.getTag()).enabled = isChecked;
        }
    };
}
