package unnamed;

public interface DataCallback {
	public void onResult(Object result, String actionCode);
}
