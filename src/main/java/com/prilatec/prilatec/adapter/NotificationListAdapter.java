/*
 * Lists notifications, showing each one's title and description in the locale given at
 * construction. Read state is marked by the icon and by the title's weight. `updateDataSetChanged`
 * replaces the list's contents in place and tells the view to redraw.
 */
package com.prilatec.prilatec.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilatec.prilatec.R;
import com.prilatec.prilatec.object.Notification;

import java.util.List;
import java.util.Locale;

public class NotificationListAdapter extends BaseAdapter {
    private Activity activity;
    private LayoutInflater inflater;
    private List<Notification> notifications;
    /**
     * Passed to each notification's getters to choose which text to show.
     */
    private Locale locale;

    public NotificationListAdapter(Activity activity, List<Notification> notifications, Locale locale) {
        this.activity = activity;
        this.notifications = notifications;
        this.locale = locale;
    }

    @Override
    public int getCount() {
        return notifications.size();
    }

    @Override
    public Object getItem(int location) {
        return notifications.get(location);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (inflater == null)
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A new row is inflated on every call and `convertView` is ignored. No state can leak
        // between rows, but each bind allocates a view.
        convertView = inflater.inflate(R.layout.item_notification, null);

        Notification notification = notifications.get(position);

        TextView textViewTitle = (TextView) convertView.findViewById(R.id.textViewNotificationTitle);
        TextView textViewDescription = (TextView) convertView
                .findViewById(R.id.textViewNotificationDescription);

        textViewTitle.setText(notification.getTitle(locale));
        textViewDescription.setText(notification.getDescription(locale));

        // Read items get the `readed_message` icon and a normal title; unread items get
        // `unread_message` and a bold title.
        if (notification.isRead()) {
            ((ImageView) convertView.findViewById(R.id.imageViewNotification))
                    .setImageResource(R.drawable.readed_message);
            ((TextView) convertView.findViewById(R.id.textViewNotificationTitle))
                    .setTypeface(null, Typeface.NORMAL);
        } else {
            ((ImageView) convertView.findViewById(R.id.imageViewNotification))
                    .setImageResource(R.drawable.unread_message);
            ((TextView) convertView.findViewById(R.id.textViewNotificationTitle))
                    .setTypeface(null, Typeface.BOLD);
        }

        return convertView;
    }

    public void updateDataSetChanged(List<Notification> filteredList) {
        // This clears the caller's own list object. `filteredList` must be a different list: if it
        // is the same object, `clear()` empties it before `addAll` and nothing comes back.
        notifications.clear();
        notifications.addAll(filteredList);
        // Makes the `ListView` call `getView` again for the new contents.
        super.notifyDataSetChanged();
    }
}
