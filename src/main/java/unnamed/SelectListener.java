package unnamed;

public interface SelectListener {
	public void onSelect(int index);
}
