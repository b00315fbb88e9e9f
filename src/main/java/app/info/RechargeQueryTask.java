/*
 * Timer task that reruns RechargeCardForm's order-status query for its stored form each time it
 * fires.
 */
package app.info;

import java.util.TimerTask;

final class RechargeQueryTask extends TimerTask
{
	private RechargeCardForm owner;

	RechargeQueryTask(RechargeCardForm form)
	{
		this.owner = form;
	}

	public void run()
	{
		RechargeCardForm.queryOrderStatus(owner);
	}

}
