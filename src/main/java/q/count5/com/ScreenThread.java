package q.count5.com;

// class for long-running methods to call server in a background threads
public class ScreenThread extends Thread
{
	String m_Func;  // tag to pass to the callback to decide what to do
	ThreadCallback m_Screen;

	/**
	 * The same m_Func is passed to both ScreenThreadRun and ScreenThreadDone.
	 */
	ScreenThread(ThreadCallback scrn, String func)
	{
		m_Screen = scrn;
		m_Func = func;
	}
	
	@Override
	public void run()
	{
		// call the method to run in the background
		final int rc = m_Screen.ScreenThreadRun(m_Func);
		// call back to the ui thread - we don't have perfmission to update ui in a background thread
		m_Screen.GetActivity().runOnUiThread(new Runnable()
		{
            @Override
            public void run()
            {
        		m_Screen.ScreenThreadDone(rc, m_Func);
            }
        });
	}
}
