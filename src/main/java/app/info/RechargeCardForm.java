/*
 * Screen for paying with a prepaid card. setCardName, setCardType and setPlan supply the card
 * name, the pay type and the plan. onInit builds the labels and two numeric inputs, and each
 * input's change action keeps a typed/expected digit counter in its label. Pressing pay checks the
 * typed lengths against the rule for the pay type, then either registers automatically or posts
 * the charge directly. onComplete chains registration into the charge, reports result codes, and
 * on success stores the order and schedules a status query. The fields built in onInit must exist
 * before initItems, resetFields or setPlan run.
 */
package app.info;

import java.util.Hashtable;
import java.util.Timer;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.TextField;

import unnamed.ApiClient;
import unnamed.RecordSettings;
import unnamed.BaseCanvas;
import unnamed.FormField;
import unnamed.HttpRequestThread;
import org.json.JSONObject;
import unnamed.TextItem;
import unnamed.Md5;
import unnamed.OrderRecord;
import unnamed.RequestListener;
import unnamed.SpacerItem;

public final class RechargeCardForm extends BaseScreen implements RequestListener
{
	private FormField cardNoBox;
	private FormField cardPwdBox;
	private TextItem methodTitle;
	private TextItem methodValue;
	private TextItem packageTitle;
	private TextItem packageValue;
	private TextItem tipLabel;

	/**
	 * Selects the length rule in the pay check and is sent as the paytype parameter.
	 */
	private int payType;
	/**
	 * Picks which digit limits the labels show; a name other than the two recognized ones leaves
	 * both labels without a counter.
	 */
	private String carrier;
	private String packageName;

	public RechargeCardForm(String amount)
	{
		super(amount + "充值卡");
		okButton.setListener(this);
		okButton.setText("充值");
		okButton.setActionKey("dopay");

		backButton.setListener(this);
		backButton.setText("返回");
		backButton.setActionKey("sk.back");
	}

	/**
	 * Clears both inputs and restores the plain labels, dropping any counters.
	 */
	public void resetFields()
	{
		cardPwdBox.setText("");
		cardNoBox.setText("");
		cardNoBox.setLabel("充值卡号：");
		cardPwdBox.setLabel("充值卡密码：");
	}

	public void setCardName(String name)
	{
		carrier = name;
	}

	public void onInit()
	{
		packageTitle = new TextItem("已选择套餐：");
		packageTitle.setBold(true);
		packageTitle.setColor(0x000000);
		this.addItem(packageTitle);

		packageValue = new TextItem(packageName);
		packageValue.setBold(true);
		packageValue.setUnderlined(true);
		packageValue.setStyle(1);
		packageValue.setBackgroundColor(0xFEFFFB);
		packageValue.setColor(0xFF6B11);
		this.addItem(packageValue);

		methodTitle = new TextItem("已选充值方式：");
		methodTitle.setBold(true);
		methodTitle.setColor(0x000000);
		this.addItem(methodTitle);

		methodValue = new TextItem(carrier);
		methodValue.setBold(true);
		methodValue.setUnderlined(true);
		methodValue.setStyle(1);
		methodValue.setBackgroundColor(0xFEFFFB);
		methodValue.setColor(0xFF6B11);
		this.addItem(methodValue);

		// The password field is built before the number field because its computed value is reused
		// there, but it is added after it, so it appears below.
		cardPwdBox = new FormField("充值卡密码：", "", TextField.DECIMAL);
		cardPwdBox.setListener(this);
		cardPwdBox.setActionKey("CardPassInputBoxChangeAction");
		cardPwdBox.focus();
		cardPwdBox.setColors(0x000000, 0xFF6B11);
		cardPwdBox.setFontSize(12);
		cardPwdBox.setWidth(BaseCanvas.canvas.width -
				(cardPwdBox.getX() << 1));
		// Passes the password field's maximum width minus its label width; the number field copies
		// the same figure, so both inputs get equal values even though their labels differ in
		// length.
		cardPwdBox.setResult(cardPwdBox.getMaxWidth() - cardPwdBox.getLabelWidth());

		cardNoBox = new FormField("充值卡号：", "", TextField.DECIMAL);
		cardNoBox.setListener(this);
		cardNoBox.setActionKey("CardInputBoxChangeAction");
		cardNoBox.focus();
		cardNoBox.setColors(0x000000, 0xFF6B11);
		cardNoBox.setFontSize(12);
		cardNoBox.setWidth(BaseCanvas.canvas.width -
				(cardNoBox.getX() << 1));
		cardNoBox.setResult(cardPwdBox.getResult());

		this.addItem(cardNoBox);
		this.addItem(cardPwdBox);
		tipLabel = new TextItem(AppConfig.chargeTip);
		tipLabel.setFontSize(Font.SIZE_SMALL);
		tipLabel.setColor(0xBABABA);
		tipLabel.setMaxWidth(BaseCanvas.canvas.width -
				(tipLabel.getX() << 1));
		tipLabel.setBold(true);
		this.addItem(tipLabel);

		SpacerItem spacer = new SpacerItem();
		spacer.setHeight(10);
		this.addItem(spacer);

		itemList.setFocusIndex(2);
		itemList.refreshSelection();
	}

	/**
	 * Records a statistic with a timestamp in seconds, then refreshes both labels from the current
	 * text, so three typed digits for the first card type show as "充值卡号：3/15".
	 */
	public void initItems()
	{
		long now = System.currentTimeMillis();
		ApiClient.addStatistic(ApiClient.actionCode1061, now / 1000);

		methodValue.setText(carrier);
		packageValue.setText(packageName);

		if (carrier == "联通充值卡")
		{
			cardNoBox.setLabel("充值卡号：" + cardNoBox.getText().length() + "/15");
			cardPwdBox.setLabel("充值卡密码：" + cardPwdBox.getText().length() + "/19");
		}

		if (carrier == "电信充值卡")
		{
			cardNoBox.setLabel("充值卡号：" + cardNoBox.getText().length() + "/19");
			cardPwdBox.setLabel("充值卡密码：" + cardPwdBox.getText().length() + "/18");
		}
	}

	public void onLeave()
	{
	}

	public void onCommand(Object src, String cmdKey)
	{
		if (cmdKey == null)
		{
			return;
		}

		if (cmdKey.equals("sk.back"))
		{
			MIDletKeepc.showScreen(getParent());
		}
		else if (cmdKey.equals("CardInputBoxChangeAction"))
		{
			// Each change action recomputes only the counter of the field that changed.
			if (carrier == "联通充值卡")
			{
				cardNoBox.setLabel("充值卡号：" + cardNoBox.getText().length() + "/15");
			}

			if (carrier == "电信充值卡")
			{
				cardNoBox.setLabel("充值卡号：" + cardNoBox.getText().length() + "/19");
			}

		}
		else if (cmdKey.equals("CardPassInputBoxChangeAction"))
		{
			if (carrier == "联通充值卡")
			{
				cardPwdBox.setLabel("充值卡密码：" + cardPwdBox.getText().length() + "/19");
			}

			if (carrier == "电信充值卡")
			{
				cardPwdBox.setLabel("充值卡密码：" + cardPwdBox.getText().length() + "/18");
			}
		}
		else if (cmdKey.equals("dopay"))
		{
			int no = cardNoBox.getText().length();
			int pwd = cardPwdBox.getText().length();
			boolean noJudgement = true;
			boolean pwdJudgement = true;
			// 匹配不同的卡号密码规则
			switch (payType)
			{
				// The card number length is checked first, and the password length only when the
				// number passes, so at most one error message appears; for example, type 36 with
				// 15 and 18 digits fails only the password check.
				case 36:
					if (no != 15) //联通卡15位；
					{
						noJudgement = false;
					}
					else if (pwd != 19)//联通卡15/19位；
					{
						pwdJudgement = false;
					}
					break;
				case 203:
					if (no != 19)
					{
						noJudgement = false;
					}
					else if (pwd != 18)
					{
						pwdJudgement = false;
					}
					break;
				// Accepts numbers of 10, 16 or 17 digits and passwords of 8, 17, 18 or 21 digits;
				// for example, 16 and 17 digits pass.
				default:
					if ((no != 16) && (no != 17) && (no != 10))
					{
						noJudgement = false;
					}
					else if (pwd != 8 && pwd != 17 && pwd != 18 && pwd != 21)
					{
						pwdJudgement = false;
					}
					break;
			}

			if (!noJudgement)
			{
				MIDletKeepc.showMessage("充值卡序列号位数不对，请输入正确的充值卡序列号！");
				return;
			}

			if (!pwdJudgement)
			{
				MIDletKeepc.showMessage("充值卡密码位数不对，请输入正确的充值卡密码！");
				return;
			}

			// The loading indicator stays up until onComplete hides it, including across the
			// registration-then-charge chain.
			MIDletKeepc.showLoading("正在发送请求，请稍后...");

			// When logged out, registration runs first, and onComplete sends the charge once it
			// returns code "0".
			if (ApiClient.isLoggedOut())
			{
				this.sendRequest("action.auto.reg");
			}
			else
			{
				this.sendRequest("dopay");
			}
		}
	}

	public void setCardType(int type)
	{
		payType = type;
	}

	private void sendRequest(String tag)
	{
		if (tag == null)
		{
			return;
		}

		if (tag.equals("action.auto.reg"))
		{
			ApiClient.registerAuto(this);
		}
		else if (tag.equals("dopay"))
		{
			long now = System.currentTimeMillis();
			// Statistic timestamp in seconds, taken before the charge parameters are built.
			ApiClient.addStatistic(ApiClient.actionCode1062, now / 1000);

			Hashtable params = new Hashtable();
			params.put("src", "20");
			params.put("kcid", ApiClient.kcid);
			params.put("paytype", "" + payType);
			// Yearly plans send goodstype 1 and one-off amounts send 2; a plan matching neither
			// list sends no goodstype and no money.
			if (this.packageName == "100元包年" || this.packageName == "200元包年" || this.packageName == "300元包年" || this.packageName == "500元包年" || this.packageName == "1000元包年")
			{
				params.put("goodstype", "1");
			}
			if (this.packageName == "充50元" ||
					this.packageName == "充100元" ||
					this.packageName == "充30元" ||
					this.packageName == "充200元" ||
					this.packageName == "充300元" ||
					this.packageName == "充500元")
			{
				params.put("goodstype", "2");
			}
			params.put("pv", "java");
			params.put("v", AppConfig.version);

			// The money parameter mirrors the amount in the plan name, and yearly plans also send
			// buyyear=1.
			if (this.packageName == "100元包年")
			{
				params.put("money", "100");
				params.put("buyyear", "1");
			}

			if (this.packageName == "充50元")
			{
				params.put("money", "50");
			}

			if (this.packageName == "充100元")
			{
				params.put("money", "100");
			}

			if (this.packageName == "充30元")
			{
				params.put("money", "30");
			}

			if (this.packageName == "充200元")
			{
				params.put("money", "200");
			}

			if (this.packageName == "充300元")
			{
				params.put("money", "300");
			}

			if (this.packageName == "充500元")
			{
				params.put("money", "500");
			}

			if (this.packageName == "200元包年")
			{
				params.put("money", "200");
				params.put("buyyear", "1");
			}

			if (this.packageName == "300元包年")
			{
				params.put("money", "300");
				params.put("buyyear", "1");
			}

			if (this.packageName == "500元包年")
			{
				params.put("money", "500");
				params.put("buyyear", "1");
			}

			if (this.packageName == "1000元包年")
			{
				params.put("money", "1000");
				params.put("buyyear", "1");
			}

			params.put("cardno", cardNoBox.getText());
			params.put("cardpwd", cardPwdBox.getText());

			// The signature is the MD5 of kcid joined to a fixed suffix, the same formula
			// queryOrderStatus uses.
			params.put("sign", Md5.md5(ApiClient.kcid + "YOUR_SIGN_SALT"));

			// The response comes back to onComplete under the tag "dopay".
			ApiClient.requestAsync(params, "mobile/charge", tag, this);
		}

	}

	public void onStart()
	{
	}

	public void onComplete(HttpRequestThread worker)
	{
		long now = System.currentTimeMillis();
		// Records the elapsed milliseconds since the request started, unlike the second-based
		// timestamps elsewhere.
		ApiClient.addStatistic(ApiClient.actionCode2063, now - worker.getStartTime());

		String tag = worker.getTag();

		if (tag == null)
		{
			return;
		}


		// 自动注册或充值
		if (tag.equals("action.auto.reg"))
		{
			String response = ApiClient.parseLogin(worker.getResponseData());

			if (response.equals("0")) // 自动登录，发送充值请求
			{
				// On "0" the code goes straight into the charge request without hiding the loading
				// indicator, so it stays visible.
				this.sendRequest("dopay");
			}
			else
			{
				MIDletKeepc.hideLoading();

				if (response.equals("8"))
				{
					MIDletKeepc.showMessage("该帐号已停用,请充值激活！");
				}
				else if (response.equals("-2") || response.equals("-16"))
				{
					// Codes "-2" and "-16" open the login form with this screen as its parent, so
					// leaving the login form leads back here.
					MIDletKeepc.mainScreen.loginForm.setParent(this);
					LoginForm.recordTimestamp();
					MIDletKeepc.showScreen(MIDletKeepc.mainScreen.loginForm);
				}
				else
				{
					MIDletKeepc.showMessage("提交请求失败，请稍后再试！");
				}
			}
		}
		else // 充值
		{
			// For any tag other than registration the indicator is hidden; only "dopay" is handled
			// further.
			MIDletKeepc.hideLoading();

			if (tag.equals("dopay"))
			{
				String response = ApiClient.getResult(worker.getResponseData());

				if (response.equals("0"))
				{
					MIDletKeepc.showMessage("提交成功，请在2分钟以后查询余额！");

					try
					{
						JSONObject jo = new JSONObject(worker.getResponseData());
						OrderRecord rec = new OrderRecord();
						// The order id comes from the response; if parsing or saving throws, the
						// error is printed and the inputs are still cleared below.
						rec.orderId = jo.getString("orderid");
						rec.cardNo = cardNoBox.getText();
						rec.pwd = cardPwdBox.getText();
						AppConfig.pendingOrders.addElement(rec);
						RecordSettings.saveSettings();

						Timer timer = new Timer();
						// One-shot task that runs after 60000 ms, one minute.
						timer.schedule(new RechargeQueryTask(this), 60000);

					}
					catch (Exception e)
					{
						e.printStackTrace();
					}

					cardNoBox.setText("");
					cardPwdBox.setText("");
				}
				else
				{
					if (response.equals("8"))
					{
						MIDletKeepc.showMessage("该帐号已停用,请充值激活！");
					}
					else if (response.equals("-3"))
					{
						MIDletKeepc.showMessage("充值帐号错误！");
					}
					else if (response.equals("-5"))
					{
						MIDletKeepc.showMessage("充值金额错误！");
					}
					else if (response.equals("-6"))
					{
						MIDletKeepc.showMessage("充值卡号格式错误！");
					}
					else if (response.equals("-7"))
					{
						MIDletKeepc.showMessage("充值密码格式错误！");
					}
					else if (response.equals("-11"))
					{
						MIDletKeepc.showMessage("操作太频繁,请稍候再试！");
					}
					else if (response.equals("-100"))
					{
						MIDletKeepc.showMessage("无法连接网络！");
					}
					else
					{
						MIDletKeepc.showMessage("网络异常,充值请求提交失败,请稍后再试！");
					}
				}
			}
		}
	}

	// 查询充值订单
	final static void queryOrderStatus(final RechargeCardForm form)
	{
		// Sends every pending order id in one request, answered through OrderQueryCallback under
		// the tag "charge.query"; no orders are removed from the pending list here.
		Hashtable params = new Hashtable();
		params.put("uid", ApiClient.kcid);
		params.put("pv", "java");
		params.put("v", AppConfig.version);

		// 合并充值订单
		String orderList = "";
		// Ids A, B and C become "A|B|C"; with no pending orders the list is an empty string.
		for (int i = 0; i < AppConfig.pendingOrders.size(); ++i)
		{
			OrderRecord rec = (OrderRecord) AppConfig.pendingOrders.elementAt(i);

			if (i != 0)
			{
				orderList += "|";
			}

			orderList += rec.orderId;

		}

		params.put("order_list", orderList);

		// 生成签名
		params.put("sign", Md5.md5(ApiClient.kcid + "YOUR_SIGN_SALT"));
		params.put("brandid", "3g");

		ApiClient.requestAsync(params, "mobile/traceorder",
				"charge.query", new OrderQueryCallback(form));
	}

	/**
	 * Needs tipLabel from onInit; the plan name is shown by initItems and decides the money and
	 * goodstype sent with the charge.
	 */
	public void setPlan(String payPackage, String tip)
	{
		this.packageName = payPackage;
		tipLabel.setText(tip);
	}

}
