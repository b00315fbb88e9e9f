/*
 * Runs a full-screen form on a single canvas: a scrolling item list sits between a fixed title bar
 * and a bottom soft-key bar. Subclasses fill the list in onInit and receive button and item
 * actions through onCommand. Key and pointer input go first to the popup menu when it is visible,
 * then to the soft keys, then to the selected item. selectedIndex counts only the focusable
 * widgets kept in items, not every child of the list, and refreshSelection copies that index into
 * each widget's focus flag. Navigation keys move the index and shift the list's scroll offset by
 * one text line.
 */
package app.info;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import unnamed.ApiClient;
import unnamed.BaseCanvas;
import unnamed.Widget;
import unnamed.ItemList;
import unnamed.Keys;
import unnamed.Menu;
import unnamed.TextItem;
import unnamed.UiResources;

public class BaseScreen extends BaseCanvas{
    protected String title;
    protected Vector items;
    protected int selectedIndex;
    protected ItemList itemList;
	/**
	 * Shared request-parameter table that subclasses put keys into; nothing shown clears it, so
	 * keys remain between uses.
	 */
	protected Hashtable params = new Hashtable();
	protected Menu popup;
	protected TextItem okButton;
	protected TextItem backButton;
	private BaseScreen parent;
	/**
	 * Fixed pixel heights of the title bar and bottom bar; the list is sized to fill the space
	 * between the two.
	 */
	public static int TITLE_HEIGHT = 26;
	public static int BOTTOM_BAR_HEIGHT = 30;
	public static int ROW_HEIGHT = 41;
	public BaseScreen (){
		this.selectedIndex=0;
		this.items = new Vector();
		this.popup = new Menu(this);
		this.versionInfo = "版本:" + AppConfig.version;
		this.itemList = new ItemList(this);

		this.itemList.setPaddingTop(5);
		this.itemList.setPaddingLeft(5);
		this.itemList.setPaddingBottom(5);
		this.itemList.setPaddingRight(5);

		this.okButton = new TextItem("确定");
		this.backButton = new TextItem("返回");

		this.okButton.setFocusable(false);
	    this.backButton.setFocusable(false);

		this.itemList.setX(0);
		this.itemList.setY(TITLE_HEIGHT);
		this.itemList.setWidth(canvas.width);
		// Example: on a 240x320 canvas the list starts at y 26 and is 320 - 26 - 30 = 264 pixels
		// high, ending where the bottom bar begins.
		this.itemList.setHeight(canvas.height - TITLE_HEIGHT - BOTTOM_BAR_HEIGHT);

		this.okButton.setX(8);
		// Centres the button vertically in the bottom bar: a 20-pixel-high button on a 320-pixel
		// canvas gets y = 290 + (30 - 20) / 2 = 295.
		this.okButton.setY(canvas.height - BOTTOM_BAR_HEIGHT + (BOTTOM_BAR_HEIGHT - this.okButton.getHeight())/2);
		this.okButton.setPaintX(this.okButton.getLeft());
		this.okButton.setPaintY(this.okButton.getY());
		this.okButton.setWidth(font.stringWidth(this.okButton.getText()) + 16);
		this.okButton.setColor(ThemeColors.accentColor);

		// Right-aligns the back button 8 pixels from the right edge, using the width of its text.
		this.backButton.setX(canvas.width - font.stringWidth(this.backButton.getText()) - 8);
		this.backButton.setY(canvas.height - BOTTOM_BAR_HEIGHT + (BOTTOM_BAR_HEIGHT - this.backButton.getHeight())/2);
		this.backButton.setPaintX(this.backButton.getLeft());
		this.backButton.setPaintY(this.backButton.getY());

		this.backButton.setWidth(font.stringWidth(this.backButton.getText()) + 16);
		this.backButton.setColor(ThemeColors.accentColor);

		// onInit runs inside this constructor, before a subclass constructor body and before
		// subclass field initializers, so any field a subclass sets in onInit must not carry an
		// initializer or it would be reset afterwards; title is also still null at this point.
		this.onInit();
		this.setSelectedIndex(0);
		this.refreshSelection();
	}
	public BaseScreen (String title){
		this();
		this.title = title;
	}
	public void onInit(){

	}
	/**
	 * Every widget is laid out in the list, but only focusable ones join items, so only they can
	 * be selected by keys or by pointer.
	 */
	public final void addItem(Widget item){
		this.itemList.addItem(item);
		if (item.isFocusable()) this.items.addElement(item);
	}
	public final void clearItems(){
		this.itemList.getChildren().removeAllElements();
		this.items.removeAllElements();
	}
	public void refresh(){
		this.itemList.layout();
		this.refreshSelection();
	}
	/**
	 * selectedIndex is left unchanged, so removing an item that comes before the selection shifts
	 * which widget the index refers to.
	 */
	public final void removeItem(Widget item){
		this.itemList.removeItem(item);
		this.items.removeElement(item);
	}
	public void paint(Graphics gfx){
		gfx.setColor(ThemeColors.titleBgColor);
		// The whole canvas is filled first, then the list is drawn, then both bars are drawn over
		// it, so list content scrolled under either bar is hidden.
		gfx.fillRect(0, 0, canvas.width, canvas.height);

		this.itemList.paint(gfx, 0, 0);

		// VIP 用户绘制 VIP 标志
		if (ApiClient.isVipValid()) {
			// 绘制顶部标题栏
			UiResources.drawTitleBackground(gfx, 0, 0);
			gfx.drawImage(UiResources.vipBadge, 2, (TITLE_HEIGHT - UiResources.vipBadge.getHeight())/2, 0);

			if (this.title != null) {
				gfx.setColor(0xffffff);
				gfx.setFont(font);
				// The title starts 4 pixels to the right of the badge, which sits 2 pixels from
				// the left edge; both are vertically centred in the title bar.
				gfx.drawString(this.title, 2 + UiResources.vipBadge.getWidth() + 4, (TITLE_HEIGHT - font.getHeight()) / 2, 0);
			}
			// The version text is right-aligned 4 pixels from the right edge of the title bar.
			gfx.drawString(this.versionInfo, canvas.width - font.stringWidth(this.versionInfo) - 4, (TITLE_HEIGHT - font.getHeight()) / 2, 0);
			UiResources.drawBottomBarBackground(gfx, 0, canvas.height - BOTTOM_BAR_HEIGHT);
		}
		// 非 VIP 绘制普通 LOGO
		else {
			// 绘制顶部标题栏
			UiResources.drawTitleBackground(gfx, 0, 0);
			gfx.drawImage(UiResources.topLogo, 2, (TITLE_HEIGHT - UiResources.topLogo.getHeight())/2, 0);

			if (this.title != null) {
				gfx.setColor(0xffffff);
				gfx.setFont(font);
				gfx.drawString(this.title, 2 + UiResources.topLogo.getWidth() + 4, (TITLE_HEIGHT - font.getHeight()) / 2, 0);
			}
			gfx.drawString(this.versionInfo, canvas.width - font.stringWidth(this.versionInfo) - 4, (TITLE_HEIGHT - font.getHeight()) / 2, 0);
			UiResources.drawBottomBarBackground(gfx, 0, canvas.height - BOTTOM_BAR_HEIGHT);
		}


		// An open popup replaces the soft keys; a popup that has entries swaps the OK key for its
		// menu button; otherwise OK and Back are shown.
		if (this.popup.isVisible()){
			this.popup.paint(gfx);

		}else if (!popup.isEmpty()){
			this.popup.getMenuButton().paint(gfx, 0, 0);
			this.backButton.paint(gfx, 0, 0);
		}else{
			this.okButton.paint(gfx, 0, 0);
			this.backButton.paint(gfx, 0, 0);
		}

	}
	public void handleKey(int code){
		// SELECT toggles the popup when it has entries, passing the key to the popup before
		// closing it so that the highlighted entry acts. With no popup entries, an OK key tagged
		// sk.ok behaves like FIRE on the selected item, and any other OK key is activated
		// directly.
		if (code == Keys.SELECT) {
			if (!this.popup.isEmpty()){
				if (popup.isVisible()) {
					popup.handleKey(code);
					popup.setVisible(false);
				}
				else
					popup.setVisible(true);
			    return;
			}else{
				if(this.okButton.getActionKey()!=null && this.okButton.getActionKey().equals("sk.ok")) {
					this.handleKey(Keys.FIRE);
					return;
				}else{				this.okButton.activate();				return;
				}

			}
		}
		// BACK closes an open popup; otherwise it activates the back button.
		if (code == Keys.BACK) {
			if (!this.popup.isEmpty()) {
				if (popup.isVisible())
					popup.setVisible(false);
				else
					this.backButton.activate();
				return;
			}else {

				this.backButton.activate();
			    return;
			}
		}
        if (code == Keys.UP)
        {
            if (this.popup.isVisible())
                this.popup.handleKey(code);
            else
            {
        		// Stops at index 0 instead of wrapping.
        		if(this.selectedIndex>0){
        			this.selectedIndex--;
        		}
              	Widget item = this.getSelectedItem();
              	Widget prevItem;
              	// 选中项超出可见区域顶部时向上滚动
              	if (item == null || item.getTop() < this.itemList.getTop()
              			|| (prevItem = this.itemList.previousItemOf(item)) != null && this.itemList.getScrollY() < 0 && prevItem.getTop() < this.itemList.getTop()
              			|| this.items.firstElement() == item){
              		// Adds one text line plus 6 pixels to scrollY, the opposite of the DOWN step.
              		// This happens when the selection lies above the list top, when its preceding
              		// item is cut off while the list is scrolled, or when it is the first
              		// focusable item.
              		this.itemList.setScrollY(this.itemList.getScrollY() + (font.getHeight() + 6));
              	}
        		this.refreshSelection();
        		canvas.repaint();
            }

        }else
        if (code == Keys.DOWN)
        {
            if (this.popup.isVisible())
                this.popup.handleKey(code);
            else
            {
        		// Advances unless the selection is already the last item, so the modulo wraps only
        		// when the index lies past the end. With 3 items, index 1 becomes 2 and index 2
        		// stays 2.
        		if(this.selectedIndex!=items.size()-1&&items.size()>0) {
        			this.selectedIndex = (this.selectedIndex + 1) % this.items.size();
                }
       			Widget item = this.getSelectedItem();
       			Widget nextItem;
       			// 选中项超出可见区域底部时向下滚动
        		if (item == null || (item.getTop() + item.getHeight()) > (this.itemList.getTop() + this.itemList.getHeight())
        				|| (nextItem = this.itemList.nextItemOf(item)) != null && (nextItem.getTop() + nextItem.getHeight()) > (this.itemList.getTop() + this.itemList.getHeight())
        				|| this.items.lastElement() == item){
        			// Subtracts one text line plus 6 pixels from scrollY when the selection or the
        			// item after it reaches past the list bottom, or when the selection is the
        			// last focusable item.
        			this.itemList.setScrollY(this.itemList.getScrollY() - (font.getHeight() + 6));
        		}
        		this.refreshSelection();
        		canvas.repaint();
            }

        }else
        if (code == Keys.FIRE)
        {
            if (this.popup.isVisible()) this.popup.handleKey(code);
            else
            {
                // FIRE activates the selected focusable item; an out-of-range index does nothing.
                if (this.selectedIndex >= 0 && this.selectedIndex < this.items.size()) ((Widget)this.items.elementAt(this.selectedIndex)).activate();
            }
        }
        else if (this.popup.isVisible()) this.popup.handleKey(code); // number keys pick a popup entry
    }
	/**
	 * A visible popup gets the first chance at the press, then the soft keys, which are replayed
	 * as SELECT or BACK. Otherwise the popup is closed and the first focusable item under the
	 * point is selected and activated; true is returned in every case.
	 */
	public boolean handlePointerPressed (int x, int y){
		if (this.popup.isVisible()){
			if (this.popup.handlePointer(x, y)){ return true;}
		}
		if (this.okButton.handlePointer(x, y)){
			this.handleKey(Keys.SELECT);
			return true;
		}
		if (this.backButton.handlePointer(x, y)){
			this.handleKey(Keys.BACK);

			return true;
		}
		this.popup.setVisible(false);

		this.itemList.handlePointerPressed(y);
		for (int i = 0; i < this.items.size(); i++){
			Widget item = (Widget)this.items.elementAt(i);
			if (item.handlePointer(x, y)){
				this.selectedIndex = i;
				this.refreshSelection();
				item.activate();
				break;
			}
		}
        return true;
    }

	public void handlePointerDragged (int x, int y){
		this.itemList.handlePointerDragged(x, y);
    }

	public final Widget getSelectedItem(){
		// Returns null when the index is outside items, which includes every index when items is
		// empty.
		if (this.selectedIndex >= 0 && this.selectedIndex < this.items.size()) return (Widget)this.items.elementAt(this.selectedIndex);
		else return null;
	}
	public void onCommand(Object sender,String action){}

	/**
	 * Focus follows selectedIndex alone, so an out-of-range index leaves every item unfocused.
	 */
	public final void refreshSelection(){
		for (int i = 0; i < this.items.size(); i++){
			Widget item = (Widget)this.items.elementAt(i);
			item.setFocused(i == this.selectedIndex);
		}
	}
	public final void setSelectedIndex(int value){
		this.selectedIndex = value;
	}
	public final void setTitle(String title) {
		this.title = title;
	}
	public final Vector getItems(){
		return this.items;
	}
	public final BaseScreen getParent(){
		return this.parent;
	}
	public final void setParent (BaseScreen parent){
		this.parent = parent;
	}
	public final void setItemList(ItemList itemList){
		this.itemList = itemList;
	}

	private String versionInfo;
}
