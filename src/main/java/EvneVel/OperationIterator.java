package EvneVel;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * An iterator class to iterate through the results of executing an operation.
 * The operation runs in a worker thread that queues its output rows and exceptions.
 */
public class OperationIterator implements RowListener {

   private static final int CALL = 0;
   private static final int CALLABLE = 1;
   private static final int REMOTERPCSTATEMENT = 2;

   // initial queue size
   private int queueSize = 5000;

   private int overflowPolicy = FIFO_BLOCK;

   // the queue holds output and possibly exceptions
   private LinkedList items = new LinkedList();

   // invoker thread
   private Thread worker = null;

   // cancellation indicator
   private Cancellation cancellation;

   // lock for both queue and state
   private final Object lock = new Object();

   // copy of the passed in call
   private OperationCall call = null;

   // name of the call
   private String callName = null;

   // callable to invoke
   private ScriptCallable callable = null;

   // statement to execute
   private RemoteStatement statement = null;

   // call type (0 = call, 1 = callable, 2 = statement)
   private int callType = CALL;

   /**
    * Moves SETTING to RUNNING to ABORTING or FINISHED; every change goes through setState under
    * the lock.
    */
   private int state = SETTING;

   // time of the last activity, to calculate timeout
   private long lastActivity = 0;

   // default timeout is 2 minutes.
   private int timeoutMillis = 2 * 60 * 1000;

   // context (in parameters)
   private InputContext context = null;

   // temp storage for current row
   private AttributeRow currentRow = null;

   private QueryException error = null;

   private RowListener listener = null;

   private StateListener stateListener = null;

   private QueueEntry pending = null;

   /**
    * Check the current date time and throw an exception time out when necessary.
    * If lastActivity is zero, time out is disabled (ie. never time out).
    */
   private void checkTimeout(boolean discardData)
           throws QueryException {
      // A zero lastActivity or a non-positive timeout disables the check.
      if ((lastActivity > 0) && (timeoutMillis > 0) &&
              (System.currentTimeMillis() - lastActivity > timeoutMillis)) {

         // A queued worker error is thrown in place of the timeout, since it is the likelier cause
         // of the stall.
         if (!discardData) {
            synchronized (lock) {
               Iterator i = items.iterator();
               Object o;
               while (i.hasNext()) {
                  o = i.next();
                  if (o instanceof QueryException) {
                     // found exception, unlikely original is time out.
                     throw (QueryException) o;
                  }
               }
            }
         }
         throw new QueryException("rsb:iterator", "Timeout.");
      }
   }


   /**
    * This method dequeues output from the queue.
    */
   private int drainItems(AttributeRow[] rows, int beg, int count)
           throws QueryException {
      // Copies queued rows into rows[beg..]; count is clipped to the array, for example beg 3 with
      // count 5 on a length-6 array gives 3.
      if (rows == null || rows.length <= 0 || count <= 0) {
         return 0;
      }
      if (beg + count > rows.length) {
         // fix count
         count = rows.length - beg;
      }
      if (count <= 0) {
         return 0;
      }

      // check timeout before waiting
      checkTimeout(false);

      // make sure worker is started
      startAndWait(-1);

      int rc = 0;
      QueryException err = null;
      synchronized (lock) {
         if (items.size() <= 0) {
            // After an abort the reader gets the abort's error.
            if (error != null) {
               throw error;
            }
            // This also fires when the worker ended with no output at all.
            throw new QueryException("rsb:iterator", "No available item.");
         }

         Object o;
         while (items.size() > 0 && count > rc && err == null) {
            o = items.peek();
            // A queued error is returned only on a call that has not taken rows yet, so rows that
            // came before it are delivered first.
            if (!(o instanceof AttributeRow) && rc != 0) {
               // cannot retrieve exception and row at the same time.
               break;
            }
            if (o instanceof AttributeRow) {
               rows[beg + (rc++)] = (AttributeRow) o;
            } else if (o instanceof QueryException) {
               err = (QueryException) o;
            } else {
               // unknown object
               err = new QueryException("rsb:iterator",
                       "Unknown object.  Should not happen. " + o);
            }
            items.poll();
         }

         // reset timeout timer
         resetTimer();

         // signal that the queue has space
         Threads.signal(lock);
      }
      if (err != null) {
         throw err;
      }
      return rc;
   }

   /**
    * Enqueue an object to queue.
    */
   private void enqueue(Object o) {
      try {
         // A timeout raised here while enqueuing aborts the operation through the catch below.
         checkTimeout(true);

         synchronized (lock) {
            // Errors bypass the size limit so the reader always learns of a failure.
            if (items.size() < queueSize || o instanceof QueryException) {
               // always allow exceptions, to un-block
               items.add(o);
               Threads.signal(lock);
            } else {
               switch (overflowPolicy) {
                  // Under the discard policy a row that finds the queue full is dropped.
                  case FIFO_DISCARD:
                     break;
                  case FIFO_BLOCK:
                     // The producer blocks until space frees up or an abort starts, polling every
                     // 20 ms so the timeout is still checked.
                     while (items.size() >= queueSize &&
                             state != ABORTING) {
                        Threads.await(lock, 20);
                        checkTimeout(true);
                     }
                     items.add(o);
                     Threads.signal(lock);
                     break;
                  default:
                     throw new QueryException("rsb:iterator", "Unknown overflow policy.");

               }
            }
         }
      } catch (QueryException ex) {
         // An error that was being enqueued is still queued, so the reader can see it.
         if (o instanceof QueryException) {
            try {
               synchronized (lock) {
                  items.add(o);
                  Threads.signal(lock);
               }
            } catch (Exception ignore) {
            }
         }
         // timed out
         abort(ex);
      }
   }

   /**
    * Reset timeout timestamp.
    */
   public void resetTimer() {
      synchronized (lock) {
         // A non-positive timeout stores zero, which checkTimeout reads as disabled.
         lastActivity = (timeoutMillis > 0) ? System.currentTimeMillis() : 0;
      }
   }

   /**
    * Start the worker thread and wait if necessary.
    */
   private void startAndWait(int timeoutSeconds)
           throws QueryException {

      // This check is made without the lock, so it can be stale; the loop below rechecks under the
      // lock.
      if (items.size() > 0) {
         // no need for this since some output is available
         return;
      }

      synchronized (lock) {
         // start the worker if it has not run yet; an aborted call is not run again
         if (worker == null && state == SETTING) {
            if (context != null) {
               // The input row is captured once, before the worker starts.
               currentRow = ((InputItem) context).getSource().select("*", true);
            }

            worker = ThreadFactories.DEFAULT.newThread(new CallWorker());
            // Daemon, so an unfinished operation does not keep the JVM running.
            worker.setDaemon(true);
            setState(RUNNING);

            // start timeout timer
            resetTimer();

            worker.start();
         }

         // wait for data or total timeout (if applicable)
         if (timeoutSeconds == 0) {
            return;
         }

         // The value is added to the clock directly, so it acts as milliseconds despite the
         // parameter name.
         long total = (timeoutSeconds > 0) ? System.currentTimeMillis() + timeoutSeconds : 0;
         while (items.size() <= 0 &&
                 state != FINISHED &&
                 (total == 0 || total > System.currentTimeMillis())) {

            // check timeout
            checkTimeout(false);

            Threads.await(lock, 20);
         }
      }
   }

   /**
    * Set current state and notify the state listener.
    */
   private void setState(int state) {
      synchronized (lock) {
         this.state = state;
         Threads.signal(lock);
         if (stateListener != null) {
            stateListener.stateChanged(this.state);
         }
      }
   }

   /**
    * Creates an iterator for a named call.
    */
   private OperationIterator(ServiceConnection conn,
                          String callName,
                          InputContext in)
           throws QueryException {
      // create cancellation object
      cancellation = new Cancellation();
      // make a copy of the passed in call
      call = OperationIterator.copyCall(conn.getContext(), this, cancellation);
      callType = CALL;
      this.callName = callName;
      this.context = in;
   }


   /**
    * Creates an iterator for a callable.
    */
   private OperationIterator(ServiceConnection conn,
                          ScriptCallable callable,
                          InputContext in)
           throws QueryException {
      // create cancellation object
      cancellation = new Cancellation();
      // make a copy of the passed in call
      call = OperationIterator.copyCall(conn.getContext(), this, cancellation);
      callType = CALLABLE;
      this.callable = callable;
      this.context = in;
   }

   /**
    * Creates an iterator for a statement.
    */
   private OperationIterator(ServiceConnection conn,
                          RemoteStatement statement,
                          InputContext in)
           throws QueryException {
      // create cancellation object
      cancellation = new Cancellation();
      // make a copy of the passed in call
      call = OperationIterator.copyCall(conn.getContext(), this, cancellation);
      callType = REMOTERPCSTATEMENT;
      this.statement = statement;
      this.context = in;
   }

   /**
    * Copy the call object, its options, shared resources and built-in vars.
    */
   private static OperationCall copyCall(OperationCall call,
                                     RowListener listener,
                                     Cancellation cancellation)
           throws QueryException {
      if (call == null) {
         return null;
      }

      AttributeRow params = null;
      // Parameters are not copied when flag 8 is set.
      if (!call.hasFlag(8)) {
         params = call.copyParams();
      }

      OperationCall copy = call.copy(listener, call.owner, call.scope, params);

      // copy the rest of fields needed for copy call.
      copy.options = CallFeatures.copyOptions(call.options);
      // setup shared resources.
      copy.shared = call.shared;
      String key;

      // copy the built-in vars that are set in the original call
      for (int i = 0; i < copy.options.builtinVars.size(); i++) {
         key = (String) call.options.builtinVars.get(i);
         if (call.vars.get(key) != null) {
            copy.vars.put(key, call.vars.get(key));
         }
      }

      // set cancellation
      copy.setProperty("cancellation", cancellation);

      return copy;
   }

   /**
    * A factory method to create an iterator object.
    *
    * @param conn a service connection
    * @param call the call to run: a call name, a callable or a statement.
    * @param in   context of the operation (in variables)
    * @param hints call hints, can be null
    * @param prefetch if set to true, the operation will be started immediately
    */
   public static OperationIterator create(
           ServiceConnection conn,
           Object call,
           InputContext in,
           Hashtable hints,
           RowListener listener,
           boolean prefetch)
           throws QueryException {

      if (conn == null) {
         throw new QueryException("rsb:iterator", "The context must be set.  Shouldn't happen!");
      }

      // create iterator
      OperationIterator oi;
      Object tmpCall = null;

      // operation call can be a string, a callable or a statement
      if (call == null || call instanceof String) {
         // A null call goes down the named-call path with a null name.
         oi = new OperationIterator(conn, (String) call, in);
      } else if (call instanceof ScriptCallable) {
         oi = new OperationIterator(conn, (ScriptCallable) call, in);
      } else if (call instanceof RemoteStatement) {
         oi = new OperationIterator(conn, (RemoteStatement) call, in);
      } else {
         throw new QueryException("rsb:iterator", "Unknown call type.  Shouldn't happen!");
      }

      // apply hints
      if (hints != null) {
         oi.applyHints(hints);
      }

      if (listener != null) {
         oi.setListener(listener);
      }

      if (prefetch) {
         // user wants to fetch right away.
         oi.startAndWait(0);
      }

      return oi;
   }

   /**
    * Apply hints to the call.
    */
   private void applyHints(Hashtable hints)
           throws QueryException {
      if (hints != null) {
         Hints.apply(call, hints);
      }
   }

   /**
    * Set listener.
    *
    * @param listener an listener to be executed prior to queuing results
    */
   private void setListener(RowListener listener) {
      this.listener = listener;
   }

   public void setQueueSize(int queueSize)
           throws QueryException {
      if (queueSize <= 0) {
         throw new QueryException("rsb:iterator", "Invalid queue size.");
      }
      // A changed size wakes any producer blocked on the old limit.
      if (this.queueSize != queueSize) {
         synchronized (lock) {
            this.queueSize = queueSize;
            // allow producers of the queue to run
            Threads.signal(lock);
         }
      }
   }

   public void setOverflowPolicy(int overflowPolicy)
           throws QueryException {
      if (overflowPolicy != FIFO_DISCARD && overflowPolicy != FIFO_BLOCK) {
         throw new QueryException("rsb:iterator", "Unknown overflow policy.");
      }
      if (this.overflowPolicy != overflowPolicy) {
         synchronized (lock) {
            this.overflowPolicy = overflowPolicy;
            // allow producers to run
            Threads.signal(lock);
         }
      }
   }

   public void setTimeoutSeconds(int seconds) {
      // This compares seconds with milliseconds, so an unchanged value is still written under the
      // lock; the effect is the same.
      if (timeoutMillis != seconds) {
         synchronized (lock) {
            // Zero or a negative value disables the timeout from the next timer reset on.
            timeoutMillis = seconds * 1000;
         }
      }
   }

   /**
    * Check if operation is finished. Note, finished * is true * if there is no more
    * rows to return AND there is no more exception to throw.
    */
   public boolean isFinished() {
      // Both parts are needed: rows or an error may still be queued after the worker finishes.
      return state == FINISHED && items.size() <= 0;
   }

   /**
    * Set a state listener, to be called when the state has changed.
    *
    * @param listener the listener
    */
   public void setStateListener(StateListener listener) {
      stateListener = listener;
   }

   /**
    * Start the operation if needed and wait up to the given time for output.
    * Returns true if an item is available.
    */
   public boolean hasItemWithin(int milliCoor)
           throws QueryException {
      checkTimeout(false);
      startAndWait(milliCoor);

      return items.size() > 0;
   }

   /**
    * Get next result from iterator.
    */
   public InputContext nextResult() throws QueryException {
      AttributeRow[] rows = new AttributeRow[1];
      drainItems(rows, 0, 1);

      InputItem out = new InputItem(rows[0]);
      out.setDetached(true);
      return out;
   }

   /**
    * This method fetches one item through out.
    */
   public void fetch(
           OperationContext out)
           throws QueryException {
      fetchInto(out, 1);
   }

   /**
    * This method fetches specified # of rows through the out, by using an internal buffer.
    * If there is no row available yet, this method call will block until results are available.
    *
    * @param rsbContext an put context
    * @param capacity   max number of items to fetch; a negative value fetches all queued items.
    * @return the actual number of items returned.
    */
   public int fetchInto(
           OperationContext rsbContext, int capacity)
           throws QueryException {
      if (capacity == 0) {
         return 0;
      }

      if (rsbContext == null) {
         throw new QueryException("rsb:iterator", "The rsbContext must be set.");
      }

      // make sure worker is started
      startAndWait(-1);

      OperationCall put = ((ServiceConnection) rsbContext).getContext();

      AttributeRow[] rows;
      // A negative capacity takes everything queued now, at least one row.
      if (capacity < 0) {
         capacity = items.size();
      }
      rows = new AttributeRow[(capacity > 0) ? capacity : 1];
      int rc = 0;

      // The array may be only partly filled, since drainItems stops early at an error or an empty
      // queue, so only the first rc rows are passed on.
      rc = drainItems(rows, 0, rows.length);
      // With feature 41 one output row is reused and refilled for each result; otherwise each
      // result row is passed on directly.
      if (CallFeatures.isEnabled(41)) {
         AttributeRow row;

         row = put.getRow();
         for (int i = 0; i < rc; i++) {
            row.copyValues(rows[i], false);
            put.putRow(row);
         }
      } else {
         for (int i = 0; i < rc; i++) {
            put.putRow(rows[i]);
         }
      }

      return rc;
   }

   public void abort(QueryException ex) {
      // Only a running operation can be aborted; further calls do nothing. The check and the move
      // to ABORTING are made under the lock, so a second abort can't pass the check too.
      synchronized (lock) {
         if (state != RUNNING) {
            return;
         }
         setState(ABORTING);
      }

      // Cancel the call
      cancellation.cancel();
      // short circuit error detection; the error is queued after the rows so the reader gets it
      setError(ex);
      synchronized (lock) {
         items.add(ex);
      }

      synchronized (lock) {
         // already completed
         if (state != FINISHED) {
            // interrupt worker
            worker.interrupt();
            worker = null;
            setState(FINISHED);
         }
      }
   }

   private void setError(QueryException cause) {
      synchronized (lock) {
         error = cause;
      }
   }

   @Override
   public void onRow(OperationCall source, AttributeRow row)
           throws QueryException {
      // The listener sees every row before it is queued.
      if (listener != null) {
         listener.onRow(source, row);
      }

      AttributeRow cloned = null;
      // In streaming mode the source may reuse the row object, so feature 40 deep-copies it and
      // clears the original.
      if (source.options != null && source.options.streaming) {
         // streaming mode
         if (CallFeatures.isEnabled(40)) {
            // clone row to get a local copy
            cloned = AttributeRow.deepCopy(row, false);
            // clean the row for the next iteration
            row.removeAttribute("*");
         } else {
            cloned = row;
         }
      } else {
         // create a shallow copy of the row
         cloned = AttributeRow.shallowCopy(row, false);
      }

      enqueue(cloned);

      // Throwing back into the worker stops it once an abort has started.
      if (state == ABORTING || cancellation.isCancelled()) {
         if (error == null) {
            error = new MisplacedBreakException(null);
         }
         throw error;
      }
   }

   private static final int SETTING = 0;
   private static final int RUNNING = 1;
   private static final int ABORTING = 2;
   private static final int FINISHED = 3;

   private static final int FIFO_DISCARD = 0;
   private static final int FIFO_BLOCK = 1;

   class CallWorker
           implements Runnable
   {
      @Override
      public void run() {
         try(var ignoredScope = ThreadScope.open()){
         Threads.current().setName("Acme op iterator caller");
         int cnt = 0;
         try {
            // An abort issued before the worker ran skips the call entirely.
            if (state == ABORTING) {
               // already aborting, nothing to run
               return;
            }
            if (callType == CALL) {
               call.invoke(callName,
                       currentRow, null, null, null);
            } else if (callType == CALLABLE) {
               call.invokeCallable(callable, currentRow, null,
                       null, null);
            } else if(callType == REMOTERPCSTATEMENT) {
               try {
                  if(currentRow != null) {
                     // Input parameters pushed for the statement are always popped again, even on
                     // failure.
                     call.pushParams(currentRow);
                  }
                  statement.execute(call);
               } finally {
                  if(currentRow != null) {
                     call.popParams();
                  }
               }
            } else {
               throw new QueryException("rsb:iterator", "Unknown call type: " +
                       callType + ".");
            }
         } catch (QueryException ex) {
            // The error that caused an abort is not queued a second time.
            if (!ex.equals(error)) {
               enqueue(ex);
            }
         } finally {
            // indicate done
            setState(FINISHED);
         }

         }

      }
   }

}
