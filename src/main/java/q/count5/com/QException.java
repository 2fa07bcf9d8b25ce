package q.count5.com;

// exception class for communication and server result code errors
public class QException extends Exception 
{
	private static final long serialVersionUID = 1L;
	public int m_rc = 0; // result code
	public Exception m_OrigException = null; // save the original exception if one is given
	
	/**
	 * This form leaves m_OrigException null.
	 */
	public QException(int rc)
	{
		m_rc = rc;
	}

	public QException(int rc, Exception ex)
	{
		m_rc = rc;
		m_OrigException = ex;
	}
}
