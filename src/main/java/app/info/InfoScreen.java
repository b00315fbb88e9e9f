/*
 * Builds a read-only text screen whose content is chosen by an integer type passed to the
 * constructor: help, recharge rules, session id, about text, offers and package lists. Types 4, 6
 * and 7 also label and wire the ok button as a charge action. Type 4 marks the screen as charging
 * and sends a statistic when it opens, then another with the elapsed time when the user goes back.
 * onCommand either returns to the parent screen or switches the main screen to tab 1.
 */
package app.info;

import unnamed.ApiClient;
import unnamed.TextItem;

public final class InfoScreen
		extends BaseScreen {

	private TextItem textLabel;
	/**
	 * True only for type 4. It decides whether going back sends the viewing-duration statistic.
	 */
	private boolean charging = false;
	/**
	 * Milliseconds from System.currentTimeMillis, taken when a type 4 screen is built. onCommand
	 * subtracts it from the time of the back command.
	 */
	private long chargeStartTime;

	/**
	 * Type 0 is the FAQ, 1 card rules, 2 the session id, 3 about, 4 offers, 5 an online-recharge
	 * hint, 6 yearly packages and 7 detailed card rules. Any other value matches no case and
	 * leaves content empty.
	 */
	public InfoScreen( String title , int type ) {
		super( title );

		itemList.setHint( "" );
		backButton.setText( "返回" );
		backButton.setActionKey( "sk.back" );
		// Every type gets the back button, which is routed to onCommand under the key "sk.back".
		backButton.setListener( this );

		String content = "";
		switch ( type ) {
		case 0 : {
			StringBuffer buffer = new StringBuffer( "\n\n客服 Q Q：100200300\n" );
			buffer.append( "客服电话：" ).append( ApiClient.servicePhone ).append( "\n" );
			buffer.append( "手机官网：" ).append( "wap.phonecall.example" ).append( "\n" );
			buffer.append( "电脑官网：" ).append( "www.phonecall.example" ).append( "\n \n" );

			buffer.append( "\n1.如何拨打电话?\n答:手机号直接拨打,固话前加拨区号,国际长途前加00+国家区号+号码;" );
			buffer.append( "\n \n2.如何绑定手机号?\n答: (1)登录后点击“绑定手机号”—>输入您当前的手机号码，点击【确定】--3G会立即发送一条验证码短信到您的手机；" );
			buffer.append( "\r\n(2)将收到的验证码在软件里输入后，点击【确定】绑定成功。" );
			buffer.append( "\r\n(3)绑定手机不会收取您任何费用，请您放心绑定。" );
			buffer.append( "\n \n3.3G网络电话用户钱包是如何使用?\n答：3G用户钱包分为基本账户,赠送账户" );
			buffer.append( "\r\n1.基本账户:\r\n用户在首次注册赠送、充值、邀请奖励等直接到达基本账户;" );
			buffer.append( "\r\n2.赠送账户:\r\n用户在参加我公司开展的充值赠送、节日活动、夜间退费、会员日退费等活动获得的." );
			buffer.append( "\r\n(备注:用户话费按标准从基本账户与赠送账户同时扣费)" );
			buffer.append( "\n \n4.来电显示如何开通和取消??\n答：去显示功能,是3G全新推出的增值服务,即您拨打电话时,对方手机自动显示您的号码." );
			buffer.append( "\r\n开通办法:\r\n您可直接通过手机客户端或进入官方网站(wap.phonecall.example)进行开通,开通后立即从您" );
			buffer.append( "的3G钱包中扣费且功能即刻生效,服务期满将自动续费;\r\n关闭办法:\r\n" );
			buffer.append( "A.如需停止系统自动续费,请点击停止续费,服务期满将自动关闭此业务;\r\nB.如需立即关闭此功能,请点击取消服务;\r\n" );
			buffer.append( "收费标准:\r\nA.资费6元/月,直接从3G钱包扣费;\r\nB.服务期满系统自动续费,继续服务;" );
			content = buffer.toString();
		}
			break;
		case 1 : {
			StringBuffer buffer = new StringBuffer( "(1)支持移动充值卡类型为全国卡及部分地方卡:卡号17位,密码18位;\n \n" );
			buffer.append( "(2)支持的联通充值卡类型为全国卡(不支持地方卡):卡号15位,密码19位;\n \n" );
			buffer.append( "(3)支持的电信充值卡类型为全国卡(不支持地方卡):卡号19位,密码18位;\n \n" );
			buffer.append( "(4)充值成功后,请等待2—5分钟后查询余额.\n \n" );
			buffer.append( "(5)其他充值方式:您还可以选择通过电脑进行网上银行,支付宝等充值方式，详情请登录http://www.phonecall.example." );
			content = buffer.toString();
		}
			break;
		case 2 : {
			// The session id is shown exactly as AppConfig holds it, with no formatting.
			content = AppConfig.sessionId;
		}
			break;
		case 3 : {
			StringBuffer buffer = new StringBuffer( "3G网络电话  \r" );
			buffer.append( AppConfig.version ).append( "版本\n" );
			buffer.append( "客服 Q Q：" ).append( "100200300" ).append( "\n" );
			buffer.append( "客服热线：" ).append( ApiClient.servicePhone ).append( "\n" );
			buffer.append( "手机官网：" ).append( "wap.phonecall.example" ).append( "\n" );
			buffer.append( "电脑官网：" ).append( "www.phonecall.example" ).append( "\n \n\n" );

			buffer.append( "示例科技集团成立于2005年，公司旗下品牌3G软件是国内知名网络电话品牌。" );
			buffer.append(
					"3G产品开发与运营团队的核心成员均来自传统电信、 互联网行业及知名IT企业，对通信、互联网行业有着深刻理解! " );
			buffer.append(
					"3G团队致力于为用户提供一流的服务，以追求“创新、速度、完美”为服务目标，让3G成为广大互联网用户最实用的社交与通信助手。" );
			content = buffer.toString();
		}
			break;
		case 4 : {
			// Only types 4, 6 and 7 wire the ok button, so only they can reach the "sk.charge"
			// branch of onCommand.
			okButton.setText( "充值" );
			okButton.setActionKey( "sk.charge" );
			okButton.setListener( this );
			charging = true;
			// Taken once here and reused both for the opening statistic and, in onCommand, as the
			// base for the duration.
			chargeStartTime = System.currentTimeMillis();
			// records when the charge info screen was opened
			ApiClient.addStatistic( ApiClient.actionCode1111 , chargeStartTime );
			// Falls back to a network-failure message when the offers text is null or empty.
			if ( AppConfig.offersInfo != null && AppConfig.offersInfo.length() > 0 ) {
				content = AppConfig.offersInfo;
			} else {
				content = "提取相关优惠信息失败， 请检查网络后，重新查询";
			}
		}
			break;
		case 5 : {
			content = "为方便您快速充值，您还可以选择通过电脑进行网上银行、支付宝等方式充值，详情请登录www.phonecall.example";
		}
			break;
		case 6 : {
			okButton.setText( "充值" );
			okButton.setActionKey( "sk.charge" );
			okButton.setListener( this );
			StringBuffer buffer = new StringBuffer( "1、100元包年\r\n充100元送200元,包年时长2000分钟,每月拨打167分钟,折合5分钱/分钟；\r\n" );
			buffer.append( "2、200元包年\r\n充200元送475元,包年时长4500分钟,每月拨打375分钟,折合4.5分钱/分钟；\r\n" );
			buffer.append( "3、300元包年\r\n充300元送825元,包年时长7500分钟,每月拨打625分钟,折合4分钱/分钟；\r\n" );
			buffer.append( "4、500元包年\r\n充500元送1600元,包年时长14000分钟,每月拨打1167分钟,折合3.5分钱/分钟；\r\n" );
			buffer.append( "5、1000元包年\r\n充1000元送3500元,包年时长30000分钟,每月拨打2500分钟,折合3分钱/分钟；\r\n" );
			buffer.append( "注意:包年套餐支持24小时内累计充值,24小时后未达到所需金额则自动计入直充账户" );
			content = buffer.toString();
		}
			break;
		case 7 : {
			okButton.setText( "充值" );
			okButton.setActionKey( "sk.charge" );
			okButton.setListener( this );

			StringBuffer buffer = new StringBuffer( "\n" );
			buffer.append( "(1)支持移动充值卡类型为全国卡:卡号17位,密码18位及部分地方卡(福建、江苏、浙江、辽宁);\r\n" );
			buffer.append( "(2)支持联通充值卡类型为全国卡:卡号15位,密码19位(不支持地方卡);\r\n" );
			buffer.append( "(3)支持电信充值卡类型为全国卡:卡号19位,密码18位(不支持地方卡);\r\n" );
			buffer.append(
					"(4)以上充值方式支持面值:30元/50元/100元/200元/300元/500元,支付金额必须与充值卡的面值的实际金额一致,否则将导致支付不成功,或余额丢失;\r\n" );
			buffer.append( "(5)充值成功后,请等待2—5分钟后查询余额.\r\n" );
			buffer.append( "(6) 其他充值方式:您还可以选择网上银行,支付宝等充值方式,详情请登录http://www.phonecall.example." );
			content = buffer.toString();
		}
			break;
		}

		// All content goes into one wrapping label. layout runs after addItem so the list places
		// the newly added label.
		textLabel = new TextItem( content );
		textLabel.setStyle( 0 );
		textLabel.setWrap( true );
		addItem( textLabel );
		this.itemList.layout();
	}

	public final void onCommand( Object source , String item ) {

		// item is dereferenced with equals, so a null item throws a NullPointerException.
		if ( item.equals( "sk.back" ) ) {
			if ( charging ) {
				// records how long the charge info screen was shown
				ApiClient.addStatistic( ApiClient.actionCode2112 , ( System.currentTimeMillis() - chargeStartTime ) );
			}
			// There is no return here, so the "sk.charge" test below still runs but cannot match.
			MIDletKeepc.showScreen( getParent() );
		}
		if ( item.equals( "sk.charge" ) ) {
			// The tab is selected before the main screen is shown, so it opens on tab 1.
			MIDletKeepc.mainScreen.selectTab( 1 );
			MIDletKeepc.showScreen( MIDletKeepc.mainScreen );
			return;
		}
	}
}
