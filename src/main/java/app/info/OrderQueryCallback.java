package app.info;

import unnamed.ApiClient;
import unnamed.AppUtil;
import unnamed.HttpRequestThread;
import unnamed.JsonObject;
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
			JsonObject jo = new JsonObject(worker.getResponseData());
			String result = ApiClient.getJsonString(jo, "result");

			if (result.equals("0"))
			{
				try
				{
					AppConfig.callTime = jo.getValue("calltime");
					AppUtil.saveState();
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
