package lorveRel.belvizo.avatar.scence.actions;

public class RepeatAction extends DelegateAction {

	static public final int FOREVER = -1;

	private int repeatCount;
	private boolean finished;
	private int executedCount;

	protected boolean delegate( float delta ) {
		// Keep returning false until the delegate finishes repeatCount times.
		if(executedCount == repeatCount){
			return true;
		}
		if(action.act(delta)){
			// finish() only takes effect when the current pass of the delegate completes.
			if(finished){
				return true;
			}
			if(repeatCount > 0) executedCount++;
			if(executedCount == repeatCount){
				return true;
			}
			if(action != null){
				action.restart();
			}
		}
		return false;
	}

	public void finish() {
		finished = true;
	}

	public void restart() {
		super.restart();
		executedCount = 0;
		finished = false;
	}

	/**
	 * Sets the number of times to perform the delegate action. {@link RepeatAction#FOREVER} for no end.
	 */
	public void setCount( int count ) {
		this.repeatCount = count;
	}

	public int getCount() {
		return repeatCount;
	}
}
