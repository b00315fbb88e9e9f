package unnamed;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.info.AppConfig;
import app.info.MIDletKeepc;

/**
 * Applies the service's answer to mobile/traceorder: the orders it reports as paid
 * leave the pending list, which is saved, and the user is told.
 */
public final class OrderProcessor {

    public static void process(JSONObject jo) throws JSONException {
        JSONArray orders = jo.getJSONArray("order_list");
        StringBuffer paid = new StringBuffer();
        for (int i = 0; i < orders.length(); i++) {
            JSONObject order = orders.getJSONObject(i);
            if (!"1".equals(order.getString("status"))) {
                continue;
            }
            String orderId = order.getString("orderid");
            for (int j = AppConfig.pendingOrders.size() - 1; j >= 0; j--) {
                if (((OrderRecord) AppConfig.pendingOrders.elementAt(j)).orderId.equals(orderId)) {
                    AppConfig.pendingOrders.removeElementAt(j);
                    paid.append(paid.length() > 0 ? "," : "").append(orderId);
                }
            }
        }
        if (paid.length() > 0) {
            RecordSettings.saveSettings();
            MIDletKeepc.showMessage("充值成功！订单号：" + paid.toString());
        }
    }
}
