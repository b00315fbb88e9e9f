/*
 * Handles the completion of an HTTP request by parsing its response as JSON; only when "result" is
 * "0" does it store "calltime" in AppConfig, save settings and pass the JSON to OrderProcessor.
 */
package app.info;

import unnamed.ApiClient;
import unnamed.RecordSettings;
import unnamed.HttpRequestThread;
import org.json.JSONObject;
import unnamed.OrderProcessor;
import unnamed.RequestListener;

final class OrderQueryCallback implements RequestListener
{
	OrderQueryCallback(RechargeCardForm form)
	{
	}

	public void onStart()
	{
	}

	public void onComplete(HttpRequestThread worker)
	{
		if (worker == null)
		{
			return;
		}

		try
		{
			JSONObject jo = new JSONObject(worker.getResponseData());
			String result = ApiClient.getJsonString(jo, "result");

			if (result.equals("0"))
			{
				// A missing or non-integer calltime is only printed, so the order is still
				// processed.
				try
				{
					AppConfig.callTime = jo.getInt("calltime");
					RecordSettings.saveSettings();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}

				OrderProcessor.process(jo);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}

}
