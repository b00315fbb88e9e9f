package unnamed;

public final class TransferException extends Exception
{
	public TransferException(String message)
	{
		super(message);
	}
	
	public TransferException(Throwable wrap)
	{
		super(wrap.getMessage());
	}
}
