/**
 * A ticker that runs a thread moving a position
 * cursor step by step. Before each step the
 * subclass gets update() with the current position
 * and direction, followed by tick().
 */

public abstract class AbstractTicker {

  /**
   * The deadline value that holds the ticker
   * until another deadline is set.
   */
  public static final int NEVER = -1000;

  /**
   * The direction in which the position increases each step.
   */
  public static final int DIRECTION_UP = 50;

  /**
   * The direction in which the position decreases each step.
   */
  public static final int DIRECTION_DOWN = 60;

  /**
   * The mode in which the maximum position is the
   * total less the page size.
   */
  public static final int MODE_SPAN = 10;

  /**
   * The mode in which the maximum position is the
   * last item of the total.
   */
  public static final int MODE_SINGLE = 20;

  protected TickerThread ticker = null;
  protected int mode = MODE_SPAN;
  protected int position = 0;
  protected int total = 0;   // the total number of items
  protected int pageSize = 0;   // the number of items on each page
  protected int maxPosition = 0;   // derived from mode, page size and total
  protected int rate = 40;   // ticks per second
  protected int direction = DIRECTION_UP;
  protected long deadline = 0;
  /**
   * Needs rate initialized first, as declared above. Example: rate 40 gives 25 ms; rate 500 gives
   * 2, raised to the 5 ms floor.
   */
  protected int tickDelay = Math.max(5, 1000 / rate);
  protected int newPosition = -1;
  protected boolean paused = false;
  protected boolean hold = false;
  protected int waitTime = 0;

  protected synchronized void finalize() throws Throwable {
    ticker = null;
  }

  /**
   * Sets the ticker paused or not.
   * @param paused the new paused state
   */
  public synchronized void setPaused(boolean paused) {
    this.paused = paused;
  }

  /**
   * Sets the ticker on hold. Once the hold is released,
   * the ticker waits for waitTime milliseconds
   * before its next step.
   */
  public synchronized void setHold(boolean hold, int waitTime) {
    // waitTime is slept once after any hold, even when hold is false, then reset to 0.
    this.waitTime = waitTime;
    this.hold = hold;
  }

  /**
   * Subclasses need to 
   * implement this to produce the
   * viewed page.
   */
  public abstract void tick();

  /**
   * Subclasses need to 
   * implement this to take the current
   * position and direction before each tick.
   */
  public abstract void update(int position, int direction);
  /**
    * Start the thread if it's not already
    * running.
    * @param delay the delay before starting in milliseconds
    */
 public synchronized void start(long delay) {
    // Calling start on a running ticker only moves the deadline, delaying the next step.
    deadline = System.currentTimeMillis() + delay;
    if(ticker == null) {
      ticker = new TickerThread(this);
      ticker.start();
    }
  }

  /**
   * Stop the thread. The thread 
   * will do its very last run
   * before it finally returns.
   */
  public synchronized void stop() {
    // The thread exits when it next sees ticker no longer equal to itself; it is not interrupted
    // and may finish a sleep first.
    ticker = null;
    deadline = 0;
  }

  /**
   * Set mode to either MODE_SPAN or MODE_SINGLE.
   * @param mode the new mode
   */
  public void setMode(int mode) {
    this.mode = mode;
    updateMaxPosition();
    clampPosition();
  }

  /**
   * Set page size for the thread to run with
   * a different number of items.
   * @param pageSize the new page size
   */
  public void setPageSize(int pageSize) {
    // Values not above 0 are ignored, and position is not clamped here; call clampPosition
    // afterwards.
    if(pageSize > 0) {
      this.pageSize = pageSize;
      updateMaxPosition();
    }
  }

  /**
   * Set total number of items.
   * @param total the new size in total number of items
   */
  public void setTotal(int total) {
    if(total > 0) {
      this.total = total;
      updateMaxPosition();
    }
  }

  /**
   * Sets position to a new position.
   * @param newPosition the new position of the cursor
   */
  public void setPosition(int newPosition) {
    // Negatives become 0. Beyond maxPosition, MODE_SPAN restarts at 0 and MODE_SINGLE ignores the
    // request. newPosition hands the value to the thread.
    if(position != newPosition) {
      if(newPosition < 0) {
	this.newPosition = 0;
	position = 0;
      } else if(newPosition <= maxPosition) {
	this.newPosition = newPosition;
	position = newPosition;
      } else if(mode == MODE_SPAN) {
	this.newPosition = 0;
	position = 0;
      }
      // Zeroing the deadline ends the thread's deadline wait early; NEVER is kept.
      if(deadline != NEVER) deadline = 0;
    }
  }

  /**
   * Set the number of ticks per second.
   * @param rate the rate of the ticker in Hertz
   */
  public void setRate(int rate) {
    if(rate > 0) {
      this.rate = rate;
      tickDelay = Math.max(5, 1000 / rate);
    }
  }

  /**
   * Set the direction (DIRECTION_UP/DOWN) of the ticker,
   * in which the position cursor
   * moves in every step.
   * @param direction the new direction of the ticker
   */
  public void setDirection(int direction) {
    this.direction = direction;
  }

  /**
   * Set the deadline for the next tick in
   * milliseconds since 01.01.1970. If set
   * to NEVER, the thread waits until
   * another deadline is set.
   * @param value the new deadline for the next tick in milliseconds
   */
  public void setDeadline(long value) {
    this.deadline = value;
  }

  /**
   * Get the position of the cursor.
   * @return the current position of the ticker
   */
  public int getPosition() {
    return position;
  }

  /**
   * Clip the position to the page size after
   * total or page size has been changed.
   * If the page size is not less than total,
   * position is set to zero. If position exceeds
   * the viable range, it is clipped
   */
  public void clampPosition() {
    if(pageSize >= total) {
      position = 0;
    } else if(position > maxPosition) {
      position = maxPosition;
    } else if(position < 0) {
      position = 0;
    }
  }

  /**
   * Example: total 10 and pageSize 3 give 7 in MODE_SPAN and 9 in MODE_SINGLE; never below 0.
   */
  private void updateMaxPosition() {
    if(mode == MODE_SINGLE) {
      maxPosition = total - 1;
    } else {
      maxPosition = total - pageSize;
    }
    if(maxPosition < 0) maxPosition = 0;
  }

  private static final class TickerThread extends Thread {

    private final AbstractTicker ticker;

    private TickerThread(AbstractTicker argTicker) {
      ticker = argTicker;
    }

    /**
     * Each pass waits out hold, sleeps any waitTime once, applies a pending newPosition, ticks,
     * sleeps tickDelay, waits for the deadline and pause, then steps. The loop ends once ticker is
     * no longer this thread.
     */
    public void run() {
      Thread mine = Thread.currentThread();
      int position = ticker.position;
      int pageSize = ticker.pageSize;
      int total = ticker.total;
      int maxPosition = ticker.maxPosition;
      int holdCount = 0;
      mine.setPriority(Thread.MAX_PRIORITY);
      while(ticker.ticker == mine) {
	while((ticker.ticker == mine) && ticker.hold) {
	  try {
	    Thread.sleep(100);
	  } catch(InterruptedException x) {
	  }
	}
	if(ticker.waitTime > 0) {
	  holdCount = ticker.waitTime;
	  ticker.waitTime = 0;
	  try {
	    Thread.sleep(holdCount);
	  } catch(InterruptedException x) {
	  }
	}
	if(ticker.newPosition >= 0) {
	  ticker.position = ticker.newPosition;
	  ticker.newPosition = -1;
	  position = ticker.position;
	}
	if(ticker.ticker != mine) return;
	ticker.position = position;
	// update and tick run only when there are more items than fit on a page.
	if(ticker.pageSize < ticker.total) {
	  ticker.update(position, ticker.direction);
	  // Checked again in case update stopped the ticker.
	  if(ticker.ticker == mine) ticker.tick();
	}
	try {
	  Thread.sleep(ticker.tickDelay);
	} catch(InterruptedException x) {
	}
	while(((ticker.deadline > System.currentTimeMillis()) ||
	       (ticker.deadline == NEVER)) &&
	      (ticker.ticker == mine)) {
	  try {
	    Thread.sleep(100);
	  } catch(InterruptedException x) {
	  }
	}
	while((ticker.ticker == mine) &&
	      ticker.paused) {
	  try {
	    Thread.sleep(200);
	  } catch(InterruptedException x) {
	  }
	}
	if(ticker.ticker != mine) return;
	position = ticker.position;
	pageSize = ticker.pageSize;
	total = ticker.total;
	maxPosition = ticker.maxPosition;
	// Steps wrap: with maxPosition 7, UP from 7 gives 0 and DOWN from 0 gives 7; other directions
	// keep the position.
	if(ticker.direction == DIRECTION_UP) {
	  position++;
	  if(position > maxPosition) position = 0;
	} else if(ticker.direction == DIRECTION_DOWN) {
	  position--;
	  if(position < 0) position = maxPosition;
	}
	if(pageSize >= total) position = 0;
      }
    }

  }

}
