package com.prilatec.prilatec.stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * What the app fetches at its start: prefetch (airlines, airports, slideshow, promos,
 * announcements, a device id, the phone-change flags) and notification.
 */
public class StartApi {

    private final Data data;
    private final Gson gson = new Gson();

    public StartApi(Data data) {
        this.data = data;
    }

    public void register(StubServer server) {
        server.endpoint("prefetch", this::prefetch);
        server.endpoint("notification", this::notification);
    }

    private JsonObject prefetch(Call call) {
        JsonObject answer = new JsonObject();
        answer.add("airline", gson.toJsonTree(data.airlines));
        answer.add("airport", gson.toJsonTree(data.airports));
        answer.addProperty("device_id", data.nextDeviceId());
        answer.add("slideshow", list(data.slides));
        answer.add("promo", list(data.promos));

        String now = Data.dateTime(System.currentTimeMillis());
        JsonArray info = new JsonArray();
        for (Data.Info item : data.infos) {
            if (item.start_date.compareTo(now) <= 0 && now.compareTo(item.end_date) <= 0) {
                info.add(gson.toJsonTree(item));
            }
        }
        answer.add("info", info);
        answer.addProperty("confirm_by_email", data.confirmByEmail);
        answer.addProperty("confirm_by_mobile", data.confirmByMobile);
        return answer;
    }

    private JsonObject notification(Call call) {
        List<Data.Notification> sorted = new ArrayList<>(data.notifications);
        Collections.sort(sorted, new Comparator<Data.Notification>() {
            @Override
            public int compare(Data.Notification a, Data.Notification b) {
                return Integer.compare(a.sort, b.sort);
            }
        });
        JsonObject answer = new JsonObject();
        answer.add("notification", list(sorted));
        return answer;
    }

    /** {"count": n, "data": [...]}, the form the app reads its lists in. */
    private JsonObject list(List<?> items) {
        JsonObject list = new JsonObject();
        list.addProperty("count", items.size());
        list.add("data", gson.toJsonTree(items));
        return list;
    }
}
