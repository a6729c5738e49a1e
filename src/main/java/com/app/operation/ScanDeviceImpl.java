/*
 * Fronts a shared ScanApi behind the PageFinder calls. An instance built with the no-argument
 * constructor owns the ScanApi: it opens it, runs self tests and first-time initialization, and
 * releases it. Instances built from another one share that ScanApi and each stand for one opened
 * device. seek opens, position closes, start and end set and get properties, findInAll waits for
 * and takes the next queued message, and findIn releases a scan object. Each of these six
 * operations returns a long status where a negative value is a failure, tested through
 * LongChecks.isNonNegative, and most steps run only while the status so far is non-negative.
 * Negative property ids are answered by the owner, which queues a response Value carrying the
 * request's context; non-negative ids go from a sharing instance to the ScanApi or its device
 * object.
 */
package com.app.operation;

import com.app.core.Defaults;
import com.app.core.Handle;
import com.app.core.LongChecks;
import com.app.core.PageFinder;

public final class ScanDeviceImpl implements PageFinder {

	/**
	 * The ScanApi this instance works through. The owner's first seek creates it, the sharing
	 * constructor copies the reference, and the owner's position sets it back to null once
	 * openCount reaches zero.
	 */
	ScanApi scanApi = null;
	/**
	 * Set only by a sharing instance whose openDevice call succeeded, and cleared by its position;
	 * a second seek while it is set returns -25 without calling openDevice.
	 */
	boolean opened = false;

	// Set when this instance shares the ScanApi of another one
	boolean fromCopy = false;

	/**
	 * Builds an owner instance. With fromCopy false, seek opens the ScanApi itself rather than a
	 * device, and only this kind of instance handles negative property ids, findInAll and findIn.
	 */
	public ScanDeviceImpl(){
	}

	/**
	 * The argument must be a ScanDeviceImpl, since it is cast before use. A null argument passes
	 * the cast and leaves scanApi null, but the instance is still marked as a copy, so its seek of
	 * a device id returns -19.
	 */
	public ScanDeviceImpl(PageFinder paf) {

		// Shares the ScanApi of the given instance instead of creating a new one
		ScanDeviceImpl pThis = (ScanDeviceImpl)paf;

		if(paf!=null){
			scanApi = pThis.scanApi;
		}
		fromCopy = true;
	}

	/*
	 * Opens a device, or the ScanApi itself; the tests id runs the self tests first.
	 */
	@Override
	public final  long seek(String deviceId){

		// Starts at -43, which is what the call returns when a device id reaches an owner
		// instance, or when a sharing instance takes the ScanApi branch, because neither path
		// later sets a non-negative result.
		long result = -43L;

		// Any id other than null or the fixed tests id is treated as a device to open; null and
		// the tests id both open the ScanApi itself in the branch below.
		if(deviceId != null && !deviceId.equals("{11D47F36-BE62-4d28-9177-89F1BF3DDD4B}")){
			// Opens a device through the shared ScanApi
			if(fromCopy){
				// A sharing instance must have received a ScanApi and must not already hold an
				// open device; only then is result raised to 0 so openDevice runs.
				if(scanApi == null){
					result = -19L;
				}else if(opened){
					result = -25L;
				}else{
					result = 0L;
				}
			}
			if(LongChecks.isNonNegative(result)){
				// This instance is also passed to close, setProperty and
				// retrieveAndLockDeviceObject later, which is how those calls refer to the device
				// opened here.
				result = scanApi.openDevice(deviceId, this);
			}
			if(LongChecks.isNonNegative(result)){
				// opened changes only on success, so a failed open can be retried on the same
				// instance.
				opened = true;
			}
		}else{
			// The listener thread is started by default; only the tests id turns it off, and the
			// flag is copied into scanApi.listenerEnabled during first-time initialization.
			boolean threadEnabled = true;

			if(!fromCopy){

				// Reached with either null or the tests id; only the tests id disables the
				// listener thread.
				if(deviceId != null && deviceId.equals("{11D47F36-BE62-4d28-9177-89F1BF3DDD4B}")){
					threadEnabled = false;
				}

				// Self tests run only when this owner has no ScanApi yet, so a repeated seek on an
				// owner that is already open skips them and just counts another opening below.
				if(scanApi == null){

					ResultTrace.log(1, "=============================");
					ResultTrace.log(1, "Start the tests");

					// Each test group below runs only while every earlier group passed, so the
					// first failure skips the rest and makes seek return -1 before any ScanApi is
					// created.
					boolean isSuccess = ResultTrace.selfTest();

					// Event
					if(isSuccess){
						// The expectations pin down the event behaviour: before create, both set
						// and wait are expected to fail with -10, and each later step traces how
						// set, wait and reset interact on the created event.
						Session.Event event = new Session.Event();

						isSuccess = ResultTrace.expect(event.set(),"Event.Set()",-10L);

						if(isSuccess){
							isSuccess = ResultTrace.expect(event.waitFor(10L),"Event.Wait(10)",-10L);
						}
						if(isSuccess){
							// After create, a wait of 50000 is expected to be refused with -20,
							// and a wait of 100 on the unsignalled event to time out with 1.
							isSuccess = ResultTrace.expect(event.create(),"Event.Create(false, false)",0L);
						}
						if(isSuccess){
							isSuccess = ResultTrace.expect(event.waitFor(50000L),"Event.Wait(50000)",-20L);
						}
						if(isSuccess){
							isSuccess = ResultTrace.expect(event.waitFor(100L),"Event.Wait(100)",1L);
						}
						if(isSuccess){
							// Once set, a wait of -1 is still expected to be refused with -20 and
							// leave the set pending, so the following wait of 100 returns 0.
							isSuccess = ResultTrace.expect(event.set(),"Event.Set()",0L);
						}
						if(isSuccess){
							isSuccess = ResultTrace.expect(event.waitFor(-1L),"Event.Wait((long)-1)",-20L);
						}
						if(isSuccess){
							// This wait consumes the pending set, so the next wait with the same
							// timeout is expected to time out with 1; a single set satisfies
							// exactly one wait.
							isSuccess = ResultTrace.expect(event.waitFor(100L),"Event.Wait(100)",0L);
						}
						if(isSuccess){
							isSuccess = ResultTrace.expect(event.waitFor(100L),"Event.Wait(100)",1L);
						}
						if(isSuccess){
							isSuccess = ResultTrace.expect(event.set(),"Event.Set()",0L);
						}
						if(isSuccess){
							// A second set before any wait does not stack: the next wait returns 0
							// and the one after it times out again with 1.
							isSuccess = ResultTrace.expect(event.set(),"Event.Set()",0L);
						}
						if(isSuccess){
							isSuccess = ResultTrace.expect(event.waitFor(100L),"Event.Wait(100)",0L);
						}
						if(isSuccess){
							isSuccess = ResultTrace.expect(event.waitFor(100L),"Event.Wait(100)",1L);
						}
						if(isSuccess){
							// Resetting an event whose set was already consumed is expected to
							// succeed and leave it unsignalled.
							isSuccess = ResultTrace.expect(event.reset(),"Event.Reset()",0L);
						}
						if(isSuccess){
							isSuccess = ResultTrace.expect(event.waitFor(100L),"Event.Wait(100)",1L);
						}
						if(isSuccess){
							isSuccess = ResultTrace.expect(event.set(),"Event.Set()",0L);
						}
						if(isSuccess){
							// Here reset cancels the set made just before it, so the next wait is
							// expected to time out.
							isSuccess = ResultTrace.expect(event.reset(),"Event.Reset()",0L);
						}
						if(isSuccess){
							isSuccess = ResultTrace.expect(event.waitFor(100L),"Event.Wait(100)",1L);
						}
					}

					if(isSuccess){
						isSuccess = Session.Mutex.selfTest();
					}

					if(isSuccess){
						isSuccess = Session.LockImpl.selfTest();
					}

					// Thread
					if(isSuccess){
						// The thread checks require that delete and wait on a never-created thread
						// return 0 and -11, that a running task makes a short wait time out with
						// 1, that a finished but not deleted thread refuses createThread with -13,
						// and that after deleteThread the same object can run the task again.
						WorkerThread thread = new WorkerThread();
						WorkerThread.Task p = new WorkerThread.Task();

						isSuccess = ResultTrace.expect(thread.deleteThread(),"thread.DeleteThread()",0L);

						if(isSuccess){
							isSuccess = ResultTrace.expect(thread.waitForTermination(10L),"thread.WaitForThreadTermination(10)",-11L);
						}
						if(isSuccess){
							isSuccess = ResultTrace.expect(thread.createThread(p),"thread.CreateThread(p)",0L);
						}
						if(isSuccess){
							// A wait of 50000 is refused with -20 as with the event, and a wait of
							// 10 on the running task is expected to time out with 1.
							isSuccess = ResultTrace.expect(thread.waitForTermination(50000L),"thread.WaitForThreadTermination(50000)",-20L);
						}
						if(isSuccess){
							isSuccess = ResultTrace.expect(thread.waitForTermination(10L),"thread.WaitForThreadTermination(10)",1L);
						}
						if(isSuccess && p.stop){
							isSuccess = ResultTrace.expect(thread.deleteThread(),"thread.DeleteThread()",-14L);
						}
						if(isSuccess){
							// Setting stop is what lets the task end, so the following wait of 200
							// is expected to report termination with 0.
							p.stop = true;
						}
						if(isSuccess){
							isSuccess = ResultTrace.expect(thread.waitForTermination(200L),"thread.WaitForThreadTermination(200)",0L);
						}
						if(isSuccess){
							// The thread has ended but was not deleted, so createThread is
							// expected to refuse it.
							isSuccess = ResultTrace.expect(thread.createThread(p),"thread.CreateThread(p)",-13L);
						}
						if(isSuccess){
							isSuccess = ResultTrace.expect(thread.deleteThread(),"thread.DeleteThread()",0L);
						}
						if(isSuccess){
							isSuccess = ResultTrace.expect(thread.createThread(p),"thread.CreateThread(p)",0L);
						}
						if(isSuccess){
							// stop is set again before waiting, so the restarted task is expected
							// to end within the wait of 100 and then be deleted.
							p.stop = true;
							isSuccess = ResultTrace.expect(thread.waitForTermination(100L),"thread.WaitForThreadTermination(100)",0L);
						}
						if(isSuccess){
							isSuccess = ResultTrace.expect(thread.deleteThread(),"thread.DeleteThread()",0L);
						}
					}

					if(isSuccess){
						isSuccess = Session.Links.selfTest();
					}

					// Testing the SktList
					if(isSuccess){
						// The list checks cover adding and removing at both ends, -6 from either
						// remove on an empty list, -17 from removeAt with a null cursor, and an
						// iteration over 100 strings that removes each element through a copy of
						// the cursor.
						LinkedDeque list = new LinkedDeque();

						Object[] pRetrieveData = new Object[1];

						if(list.size != 0)isSuccess = false;
						else isSuccess = true;
						if(isSuccess)list.addFirst("1");
						if(isSuccess && list.removeFirst(pRetrieveData) != 0L)isSuccess = false;
						if(isSuccess){
							if(pRetrieveData[0] != "1")isSuccess = false;
							else if(list.size != 0)isSuccess = false;
						}
						if(isSuccess)list.addFirst("5");
						if(isSuccess && list.removeLast(pRetrieveData) != 0L)isSuccess = false;
						if(isSuccess){
							if(pRetrieveData[0] != "5")isSuccess = false;
							else if(list.size != 0)isSuccess = false;
						}
						if(isSuccess)list.addLast("8");
						if(isSuccess && list.removeLast(pRetrieveData) != 0L)isSuccess = false;
						if(isSuccess){
							if(pRetrieveData[0] != "8")isSuccess = false;
							else if(list.size != 0)isSuccess = false;
						}
						if(isSuccess) list.addLast("8");
						if(isSuccess && list.removeFirst(pRetrieveData) != 0L)isSuccess = false;
						if(isSuccess){
							if(pRetrieveData[0] != "8")isSuccess= false;
							else if(list.size != 0)isSuccess = false;
						}
						// With the list empty again, both removes are expected to report -6,
						// removeAt with a null cursor -17, and the iterator to have no element.
						if(isSuccess && list.removeFirst(pRetrieveData) != -6L)isSuccess = false;
						if(isSuccess && list.removeLast(pRetrieveData) != -6L)isSuccess = false;
						if(isSuccess && list.removeAt(null, pRetrieveData) != -17L)isSuccess = false;
						if(isSuccess && list.iterator().hasNext())isSuccess = false;
						if(isSuccess){
							// Strings "0" to "99" are appended in order, so iteration must return
							// them in that order and each removal must give back the same text.
							for(int i = 0;i<100;i++){
								if(isSuccess)list.addLast(String.valueOf(i));
								if(!isSuccess)break;
							}
						}
						if(isSuccess && list.size != 100)isSuccess = false;
						if(isSuccess){
							LinkedDeque.Cursor2 iter = list.iterator();
							int i = 0;
							while(iter.hasNext()){
								// A copy taken before next points at the node that next is about
								// to return, so removing through the copy deletes the element just
								// read while iter has already moved past it; the device-object
								// walk in start removes entries the same way.
								LinkedDeque.Cursor2 iterPrevious = iter.copy();
								String data = (String)iter.next();
								// The iterator must have moved to another node
								if(iterPrevious.node == iter.node){
									isSuccess = false;
									break;
								}
								// Testing the inserted data
								String res = String.valueOf(i);
								if(!data.equals(res)){
									isSuccess = false;
									break;
								}
								if(!((String)iterPrevious.node.value).equals(res)){
									isSuccess = false;
									break;
								}
								// Removal through the copy must succeed and hand back the same
								// string, and once the loop ends the list must be empty.
								if(list.removeAt(iterPrevious, pRetrieveData) != 0L)isSuccess = false;
								if(!isSuccess)break;
								if(!String.valueOf(i).equals((String)pRetrieveData[0])){
									isSuccess = false;
									break;
								}
								i++;
							}
							if(isSuccess && list.size != 0)isSuccess = false;
							if(isSuccess)ResultTrace.log(1, "SktList Test pass");
						}
					}

					// Testing the SktQueue
					if(isSuccess)
					{
						// The queue is expected to refuse addTail, removeHead and waitForNotEmpty
						// with -19 until initialize is called; after that an empty queue times out
						// with 1, and ten Values with message ids 0 to 9 must come back in the
						// order they were added.
						ObjectQueue queue = new ObjectQueue();
						Value[] pScanObj = new Value[1];
						String[] pRetrieveData = new String[1];

						isSuccess = ResultTrace.expect(queue.addTail("5"),"Queue.AddTail(pData)",-19L);
						if(isSuccess){
							isSuccess = ResultTrace.expect(queue.removeHead(pRetrieveData),"Queue.RemoveHead(pRetrieveData)",-19L);
						}
						if(isSuccess){
							isSuccess = ResultTrace.expect(queue.waitForNotEmpty(10L),"Queue.WaitForNotEmpty(10)",-19L);
						}
						if(isSuccess){
							isSuccess = ResultTrace.expect(queue.initialize(),"Queue.Initialize()",0L);
						}
						if(isSuccess){
							isSuccess = ResultTrace.expect(queue.waitForNotEmpty(200L),"Queue.WaitForNotEmpty(200)",1L);
						}
						if(isSuccess){
							for(int i = 0;i<10;i++){
								pScanObj[0] = new Value();
								if(pScanObj[0] == null){isSuccess = false; break;}
								pScanObj[0].message.id = i;
								if(isSuccess){
									isSuccess = ResultTrace.expect(queue.addTail(pScanObj[0]),"Queue.AddTail(pScanObj[0])",0L);
								}
								if(!isSuccess)break;
							}
						}
						if(isSuccess){
							for(int i = 0;i<10;i++){
								if(isSuccess){
									isSuccess = ResultTrace.expect(queue.waitForNotEmpty(10L),"Queue.WaitForNotEmpty(10)",0L);
								}
								pScanObj[0] = null;
								if(isSuccess){
									isSuccess = ResultTrace.expect(queue.removeHead(pScanObj),"Queue.RemoveHead(pScanObj)",0L);
								}
								if(!isSuccess)break;
								// The id check fails the test if the order differs from insertion,
								// e.g. the third removal must carry id 2.
								if(pScanObj[0] != null){
									int id = pScanObj[0].message.id;
									pScanObj[0] = null;
									if(id != i){isSuccess = false; break;}
								}
							}
						}

						if(isSuccess){
							isSuccess = queue.isEmpty();
						}
						if(isSuccess){
							isSuccess = ResultTrace.expect(queue.waitForNotEmpty(200L),"Queue.WaitForNotEmpty(200)",1L);
						}

						// Empties the queue after a failure
						if(!isSuccess){
							// Removes every remaining element until removeHead returns a negative
							// status; deinitialize below runs only when the test passed.
							while(LongChecks.isNonNegative(queue.removeHead(pScanObj))){
								pScanObj[0] = null;
							}
						}

						if(isSuccess){
							isSuccess = ResultTrace.expect(queue.deinitialize(),"Queue.Deinitialize()",0L);
						}
						if(isSuccess)ResultTrace.log(1, "SktQueue Test pass");
					}

					if(isSuccess){
						isSuccess = true;
					}
					if(isSuccess){
						isSuccess = Support.selfTest();
					}
					if(isSuccess){
						isSuccess = Buffers.selfTest();
					}

					// Testing the SktStream
					if(isSuccess){
						// The stream checks trace one sequence: 128 chars 0..127 written and
						// committed give a dataSize of 128, extract copies them out and leaves
						// zeros at the front, then 10 chars 0..9 are written, 5 are discarded, and
						// 10 more 0..9 are appended at offset dataSize.
						DataStream stream = new DataStream();
						isSuccess = ResultTrace.expect(stream.initialize(255),"Stream.Initialize(255)",0L);
						if(isSuccess){
							char[] buffer = stream.buffer;
							int i;
							for(i = 0; i < 128; i++){
								buffer[i] = (char)i;
							}
							if(isSuccess){
								// The chars were placed directly into stream.buffer; this call is
								// what is expected to make them count, raising dataSize to 128.
								isSuccess = ResultTrace.expect(stream.moveWriteDataPointer(i),"Stream.MoveWriteDataPointer(i)",0L);
							}
						}
						if(isSuccess && stream.dataSize != 128){
							ResultTrace.log(4, "DataSize " + stream.dataSize + " expected 128");
							isSuccess = false;
						}
						char[] pTemp = new char[128];
						if(isSuccess && ResultTrace.check(stream.extract(pTemp),"Stream.Extract(pTemp,128)") != 0L){
							isSuccess = false;
						}
						if(isSuccess){
							for(int i = 0; i < 128; i++){
								if(pTemp[i] != i){
									ResultTrace.log(4, "The extracted content doesn't match " + pTemp[i] + " != " + i);
									isSuccess = false;
									break;
								}
							}
						}
						if(isSuccess){
							char[] buffer = stream.buffer;
							for(int i = 0; i < 128; i++){
								if(buffer[i] != '\0'){
									ResultTrace.log(4, "The remaining content doesn't match [" + i + "] " + buffer[i] + " != 0");
									isSuccess = false;
									break;
								}
							}
						}
						if(isSuccess){
							char[] buffer = stream.buffer;
							for(int i = 0; i < 10; i++){
								buffer[i] = (char)i;
							}
							if(isSuccess){
								isSuccess = ResultTrace.expect(stream.moveWriteDataPointer(10),"Stream.MoveWriteDataPointer(10)",0L);
							}
						}
						if(isSuccess){
							// Discarding 5 of the 10 chars is expected to move the remaining
							// values 5..9 to the front of the buffer, so dataSize becomes 5.
							isSuccess = ResultTrace.expect(stream.discard(5),"Stream.Discard(5)",0L);
						}
						if(isSuccess){
							char[] buffer = stream.buffer;
							int dataSize = stream.dataSize;
							for(int i = 0; i < 10; i++){
								// With dataSize 5 these land at indexes 5..14, which is where the
								// check below looks for 0..9.
								buffer[i + dataSize] = (char)i;
							}
							isSuccess = ResultTrace.expect(stream.moveWriteDataPointer(10),"Stream.MoveWriteDataPointer(10)",0L);
						}
						char[] content;
						if(isSuccess){
							content = stream.buffer;
							// Expected layout: indexes 0..4 hold 5..9 left by the discard, and
							// indexes 5..14 hold 0..9 from the second write.
							for(int i = 0; i < 5; i++){
								if(content[i] != i + 5){
									ResultTrace.log(4, "Content doesn't match after discard[" + i + "] " + content[i] + " != " + i
											+ "5");
									isSuccess = false;
									break;
								}
							}
						}else{
							content = null;
						}
						if(isSuccess){
							for(int i = 0; i < 10; i++){
								int index = i + 5;
								if(content[index] != i){
									ResultTrace.log(4, "Content doesn't match after discard and add[5" + (char)i + "] " + content[index]
											+ " != " + (char)i);
									isSuccess = false;
									break;
								}
							}
						}
						if(isSuccess)ResultTrace.log(1, "SktStream Test pass");
					}

					if(isSuccess){
						isSuccess = FileAccess.selfTest();
					}
					if(isSuccess){
						isSuccess = true;
					}
					if(isSuccess){
						isSuccess = FileStorage.Finder.selfTest();
					}
					if(isSuccess){
						ResultTrace.log(1, "SktFile Test pass");
						isSuccess = true;
					}

					// Tests Tag access
					if(isSuccess){
						isSuccess = TagAccess.selfTest();
					}

					if(isSuccess){
						isSuccess = ScanApi.selfTest();
					}

					ResultTrace.log(1, "Tests completed result: " + (isSuccess ? "true" : "false"));
					ResultTrace.log(1, "=============================");

					// -1 stops the open here, since creating the ScanApi below needs a
					// non-negative result.
					if(!isSuccess){
						result = -1L;
					}else{
						result = 0L;
					}
				}else{
					result = 0L;
				}
			}

			// For a sharing instance with null or the tests id result is still -43 here, so it
			// neither creates nor counts a ScanApi.
			if(LongChecks.isNonNegative(result)){

				// Creates the ScanAPI.
				if(scanApi == null){
					// The ScanApi is created only here, from an owner instance, and is given that
					// owner; sharing instances get it through their constructor.
					scanApi = new ScanApi(this);
				}

				if(scanApi == null){
					result = -2L;
				}
			}

			// Initializes the ScanAPI on its first opening.
			if(LongChecks.isNonNegative(result)){
				// Every opening that reaches here is counted, including one whose first-time
				// initialization then fails; only the count of 1 initializes, and position undoes
				// one opening per call.
				scanApi.openCount++;
				if(scanApi.openCount == 1){

					result = 0L;
					ResultTrace.mark(1536);
					if(LongChecks.isNonNegative(result)){
						// Most initialization steps run in order and each only while all earlier
						// checked steps succeeded, so the first failure leaves result negative and
						// leads to cleanup at the end.
						result = ResultTrace.check(
									scanApi.deviceObjectsLock.initialize(),
									"m_DeviceObjectsLock.Initialize()"
								);
					}

					if(LongChecks.isNonNegative(result)){
						result = ResultTrace.check(
									scanApi.messageQueueLock.initialize(),
									"m_MessageQueueLock.Initialize()"
								);
					}

					// The message queue is initialized here, before the listener thread is created
					// further down.
					if(LongChecks.isNonNegative(result)){
						result = ResultTrace.check(
									scanApi.messageQueue.initialize(),
									"m_MessageQueue.Initialize()"
								);
					}

					if(LongChecks.isNonNegative(result)){
						Session.FlipFlopEvent flipFlopEvent = scanApi.configurationEvent;
						String eventName = scanApi.eventName;
						long eventResult;
						// A null or empty eventName makes the flip-flop creation fail with -18
						// without creating either event. created records whether both named events
						// were made, and the set-configuration handler in start skips the flip
						// when it is false.
						if(eventName != null && eventName.length() != 0){
							eventResult = 0L;
						}else{
							eventResult = -18L;
						}
						new StringBuilder().append(eventName).append("1");
						if(LongChecks.isNonNegative(eventResult)){
							eventResult = ResultTrace.check(
										flipFlopEvent.flipEvent.createNamed(),
										"m_FlipEvent.CreateNamedEvent(pszEventName,false,false)"
									);
						}
						if(LongChecks.isNonNegative(eventResult)){
							new StringBuilder().append(eventName).append("2");
						}
						if(LongChecks.isNonNegative(eventResult)){
							eventResult = ResultTrace.check(
										flipFlopEvent.flopEvent.createNamed(),
										"m_FlopEvent.CreateNamedEvent(pszEventName,false,false)"
									);
						}
						flipFlopEvent.created = LongChecks.isNonNegative(eventResult);
						result = ResultTrace.check(
									eventResult,
									"m_ConfigurationFlipFlopEvent.Create(kConfigurationChangeEvent)"
								);
					}

					// flipFlopState is replaced on every first-time initialization, even after an
					// earlier failure; it is the state that the set-configuration handler in start
					// later moves between the two events.
					scanApi.flipFlopState = new Session.FlipFlopEvent.State();
					if(LongChecks.isNonNegative(result)){
						// Reached only when both events exist, so waitState starts from a created
						// flip-flop.
						result = ResultTrace.check(
									scanApi.configurationEvent.waitState(scanApi.flipFlopState),
									"m_ConfigurationFlipFlopEvent.Wait(m_FlipFlopEventState,1)"
								);
					}

					// Every later read of debug settings, profiles and softscan status in this
					// method goes through the configuration initialized here.
					if(LongChecks.isNonNegative(result)){
						result = ResultTrace.check(
									scanApi.configuration.initialize(),
									"GetScanApiConfiguration().Initialize()"
								);
					}

					long lLevelValue[] = new long[1];

					// The three debug settings are read even after an earlier failure, and each
					// one is applied only when its own read succeeds; their read statuses never
					// change result.
					if(LongChecks.isNonNegative(scanApi.configuration.readNumber("MonitorDbgLevel", lLevelValue))){
						ResultTrace.log(8, "New Debug Level:" + lLevelValue[0]);
						// The value is narrowed to int, so only its low 32 bits take effect.
						ResultTrace.setDebugLevel((int)lLevelValue[0]);
					}

					if(LongChecks.isNonNegative(scanApi.configuration.readNumber("MonitorDbgFileLineLevel", lLevelValue))){
						ResultTrace.setFileLineLevel((int)lLevelValue[0]);
					}

					if(LongChecks.isNonNegative(scanApi.configuration.readNumber("MonitorDbgChannel", lLevelValue))){
						// Logged in hexadecimal, e.g. a value of 255 prints as 0xff.
						ResultTrace.log(8,"New Debug Channel:0x" + Long.toString(lLevelValue[0],16));
						ResultTrace.setDebugChannel((int) lLevelValue[0]);
					}

					// addDeviceConfiguration runs once the configuration is ready and before the
					// listener thread is started.
					if(LongChecks.isNonNegative(result)){
						result = ResultTrace.check(
									scanApi.addDeviceConfiguration(),
									"AddDeviceConfiguration()"
								);
					}

					ListenerTask listener = new ListenerTask(scanApi);
					scanApi.listenerEnabled = threadEnabled;
					// Create the listener thread
					if(threadEnabled && LongChecks.isNonNegative(result)){
						result = ResultTrace.check(
									scanApi.listenerThread.createThread(listener),
									"m_ListenerThread.CreateThread(listener)"
								);
					}

					String reponseCode[] = new String[1];
					// A softscan device is created only when the stored status is "enabled",
					// compared without case; a failed status read skips it and does not change
					// result.
					if(LongChecks.isNonNegative(scanApi.configuration.readSoftscanStatus(reponseCode))
							&& reponseCode[0].equalsIgnoreCase("enabled"))
					{
						// The softscan device object is built before its name is known; initialize
						// then gives it the friendly name and the softscan device type.
						SoftScanDevice psoftobject = new SoftScanDevice(scanApi);

						if(LongChecks.isNonNegative(result))
						{
							result = ResultTrace.check(
									scanApi.configuration.readSoftscanFriendlyName(reponseCode),
									"GetScanApiConfiguration().ReadSoftscanFriendlyName(pszSoftScanStatusOrFriendlyName,nStringValueLength)");
							// -17 from the friendly-name read is turned into success with the
							// default name; any other failure stays in result and stops the
							// remaining softscan steps.
							if(result == -17L)
							{
								// No friendly name configured: the default one is used
								reponseCode[0] = "SoftScanner";
								result = 0L;
							}
						}
						if(LongChecks.isNonNegative(result)){
							result = ResultTrace.check(
										psoftobject.initialize(reponseCode[0], Defaults.DEVICE_TYPE_SOFTSCAN),
										"pSoftscanDeviceObject.Initialize(pszSoftScanStatusOrFriendlyName[0],SktScanDeviceType.kSktScanDeviceTypeSoftScan)"
									);
						}

						Block.Visitor pGUID = new Block.Visitor();
						if(LongChecks.isNonNegative(result)){
							result = ResultTrace.check(
									psoftobject.getGuid(pGUID),
									"pSoftscanDeviceObject.GetGuid(DeviceGuid)");
						}
						if(LongChecks.isNonNegative(result)){
							ResultTrace.log(17,"Softscan GUID is "+pGUID.value);
							// Only a GUID longer than one is announced through
							// notifyNewDeviceArrival; a shorter one leaves result as it is.
							if(pGUID.length > 1){
								result = ResultTrace.check(
									scanApi.notifyNewDeviceArrival(psoftobject),
									"NotifyNewDeviceArrival(pSoftscanDeviceObject)");
							}
						}
					}
					if(LongChecks.isNonNegative(result)) {
						// Initialize the DataEditing configuration
						scanApi.dataEditing = new Context2();

						String [] defaultProfile = new String[1];
						long tempResult = 0L;
						// A failed read of the current profile leaves tempResult at 0, so having
						// no stored profile is not an error; only a failing
						// initializeDataEditingProfile is.
						if(LongChecks.isNonNegative(scanApi.configuration.readCurrentProfile(defaultProfile)))
							tempResult = ResultTrace.check(
												scanApi.initializeDataEditingProfile(defaultProfile[0]),
												"InitializeDataEditingProfile(pszCurrentProfile[0])"
											);
						defaultProfile[0] = null;

						result = ResultTrace.check(
									tempResult,
									"LoadDataEditingCurrentProfile()"
								);
						// On failure the error is sent through notifyError with -82, and result
						// becomes the status of that call.
						if(LongChecks.isNonNegative(result) == false)
							result = ResultTrace.check(
										scanApi.notifyError(-82L, null, "Unable initialize current profile"),
										"NotifyError(Result,null,\"Unable initialize current profile\")"
									);
					}

					// Any failure during first-time initialization calls cleanup before the status
					// is returned; e.g. a missing eventName gives -18, which skips every later
					// checked step and ends here.
					if(LongChecks.isNonNegative(result) == false){
						scanApi.cleanup();
					}
				}
			}
		}
		return result;
	}

	/*
	 * Closes the device, or releases the ScanApi on its last closing.
	 */
	@Override
	public final  long position(){

		long result;

		// Both kinds of instance return -19 without a ScanApi, e.g. an owner whose last close
		// already set it to null.
		if(scanApi == null){
			result = -19L;
		}else{
			result = 0L;
		}

		if(LongChecks.isNonNegative(result)){
			if(fromCopy){

				// A sharing instance closes its own device through the ScanApi, passing itself so
				// the device can be found.
				result = ResultTrace.check(
							scanApi.close(this),
							"_ScanAPI.Close(this)"
						);

				// opened is cleared even when close fails, so the instance can call seek again.
				opened = false;
			}else{
				// openCount never goes below zero here; when it reaches zero, including when it
				// was already zero, cleanup runs.
				if(scanApi.openCount > 0){
					--scanApi.openCount;
				}

				if(scanApi.openCount == 0){

					// Release All Memory from the ScanAPI
					scanApi.cleanup();
					// Dropping the reference makes later calls on this owner return -19 until a
					// new seek creates a fresh ScanApi, which also runs the self tests again.
					scanApi = null;
				}
			}
		}

		return result;
	}

	/*
	 * Sets a property of the ScanApi or of a device.
	 */
	@Override
	public final  long start(Handle scanObj){

		// The cast runs before the null check below; a null argument casts without error, and the
		// null test short-circuits before any field is read.
		Value _scanObj = (Value)scanObj;

		long result;

		// Every property call needs a ScanApi; without one it returns -19 before the request is
		// read.
		if(scanApi == null){
			result = -19L;
		}else{
			result = 0L;
		}

		if(LongChecks.isNonNegative(result)){
			// Bits 16 to 19 of the id must equal property.type; e.g. -2141913085 is 0x80550003,
			// whose bits 16 to 19 give 5, so that request must carry type 5. A matching type of 1
			// is refused with -43.
			if((scanObj == null)||((((_scanObj.property.id)>>16)&0xF) != _scanObj.property.type)){
				result = -18L;
			}else if((((_scanObj.property.id)>>16)&0xF) == 1){
				result = -43L;
			}
		}

		if(LongChecks.isNonNegative(result)){
			// An owner handles only ids whose shift by 31 is nonzero, which every negative id
			// below gives, locally through the ScanApi; a sharing instance forwards only the
			// others to setProperty. Each side returns -11 for the ids it does not take.
			if(!fromCopy){

				if(((_scanObj.property.id)>>31) != 0){

					// Context given back to the application with the response.
					Object oContext = _scanObj.property.context;

					// Abort sets aborted first, then queues a response, and returns the status of
					// removing the softscan device; a failed queue only releases the response.
					if(_scanObj.property.id == -2146435072){

						// Notifying the application.
						scanApi.aborted = true;

						if(LongChecks.isNonNegative(result)){
							Value pMessageScanObj = new Value();

							// Every set handler here fills its response the same way: the ScanApi
							// handle, message id 4, the request's property id, type 0 and the
							// request's context. findInAll is what removes queued responses for
							// the caller; if queuing fails the response is released at once.
							pMessageScanObj.message.device.handle = scanApi.handle;
							pMessageScanObj.message.id = 4;
							pMessageScanObj.property.id = -2146435072;
							pMessageScanObj.property.type = 0;
							pMessageScanObj.property.context = oContext;
							pMessageScanObj.message.result = 0L;

							if(LongChecks.isNonNegative(ResultTrace.check(
										scanApi.addIntoQueue(pMessageScanObj),
										"AddIntoQueue(pMessageScanObj)"
									)) == false){
								ScanApi.releaseScanObject(pMessageScanObj);
							}
						}

						result = ResultTrace.check(
								ResultTrace.check(
										scanApi.notifyDeviceRemoval(Defaults.DEVICE_TYPE_SOFTSCAN, false),
										"NotifyDeviceRemoval(SktScanDeviceType.kSktScanDeviceTypeSoftScan)"
									),
								"HandleAbort(pScanObj.Property.Context)"
							);
					} else if(_scanObj.property.id == -2141913085){
						String pConfigurationAndValue = _scanObj.property.string.value;
						Value pResponse = new Value();

						if(LongChecks.isNonNegative(result)){
							// The write status is not what start returns; it travels as the
							// response's message result, while start returns the queuing status.
							long pData = ResultTrace.check(
									scanApi.writeConfiguration(pConfigurationAndValue),
									"WriteConfiguration(pszConfigurationAndValue)"
								);

							Session.FlipFlopEvent flipFlopEvent = scanApi.configurationEvent;
							Session.FlipFlopEvent.State state = scanApi.flipFlopState;
							Session.Event[]  pEvent = new Session.Event[1];

							// Without created events or a flipFlopState the flip is skipped; such
							// failures reach neither the response nor the return value.
							long eventResult = !flipFlopEvent.created ?
												-19L
									: state == null ?
											-18L
											: 0L;

							if(LongChecks.isNonNegative(eventResult)){
								eventResult = ResultTrace.check(
											flipFlopEvent.retrieveEventFromState(state, pEvent),
											"RetrieveEventFromState(pState,pEvent)"
										);
							}

							if(LongChecks.isNonNegative(eventResult)){
								// Switch the Flip-Flop state to signal the configuration change
								Session.Event pToSet = null;
								// The event the state currently points to is set and the other one
								// reset, then the state moves to the other one, so successive
								// configuration writes signal the two events alternately.
								if(pEvent[0] == flipFlopEvent.flipEvent){
									pToSet = flipFlopEvent.flopEvent;
								}else{
									pToSet = flipFlopEvent.flipEvent;
								}
								pToSet.reset();
								pEvent[0].set();
								state.event = pToSet;
							}

							pResponse.message.device.handle = scanApi.handle;
							pResponse.message.id = 4;
							pResponse.message.result = pData;
							pResponse.property.id = -2141913085;
							pResponse.property.type = 0;
							pResponse.property.context = oContext;

							result = ResultTrace.check(
										scanApi.addIntoQueue(pResponse),
										"AddIntoQueue(pScanObj)");

							if(LongChecks.isNonNegative(result) == false){
								ScanApi.releaseScanObject(pResponse);
							}
						}

						result = ResultTrace.check(
									result,
									"HandleSetConfiguration(pScanObj.Property.String.m_Value,pScanObj.Property.Context)"
								);

					} else if(_scanObj.property.id == -2147352572){
						char cConfirmationMode = _scanObj.property.byteValue;
						Value pResponse = new Value();

						if(LongChecks.isNonNegative(result)){
							// Updates the configuration.
							result = ResultTrace.check(
											scanApi.configuration.writeDataConfirmationMode(cConfirmationMode),
											"GetScanApiConfiguration().WriteDataConfirmationMode(nConfirmationMode)"
									);

							// Sets the property in the device objects.
							if(LongChecks.isNonNegative(result) && (cConfirmationMode != 0)){
								LinkedDeque.Cursor2 deviceObjectsNode = new LinkedDeque.Cursor2();
								SessionBase[] pDeviceObject  = new SessionBase[1];
								Block.Property Property = new Block.Property();

								// Retrieves the property to apply.
								if(LongChecks.isNonNegative(result)){
									result = ResultTrace.check(
												ScanApi.initializePropertyForDataConfirmationMode(cConfirmationMode, Property),
												"InitializePropertyForDataConfirmationMode(nConfirmationMode,Property)"
												);
								}
								if(LongChecks.isNonNegative(result)){
									// Each pass takes the list lock, resumes from
									// deviceObjectsNode (or the head when that cursor has no next
									// node), and stops at the next device object in state 0, which
									// stays locked; the list lock is released before that device
									// is initialized.
									do
									{
										long lockResult;
										if(deviceObjectsNode == null){
											lockResult = -18L;
										}else{
											lockResult = 0L;
										}

										if(LongChecks.isNonNegative(lockResult)){
											lockResult = ResultTrace.check(
													scanApi.deviceObjectsLock.lock(),
													"m_DeviceObjectsLock.Lock()"
												);
										}

										// Looks for the next device object ready for the property, locking it
										int found;
										if(LongChecks.isNonNegative(lockResult)){
											LinkedDeque.Cursor2 iter;
											if(!deviceObjectsNode.hasNext()){
												iter = scanApi.deviceObjects.iterator();
											}else{
												iter = deviceObjectsNode;
											}

											while(true){
												if(!iter.hasNext()){
													found = 0;
													break;
												}
												LinkedDeque.Cursor2 icopy = iter.copy();
												pDeviceObject[0] = (SessionBase)iter.next();

												// Attempt to lock the current device object so that it is not removed.
												if(LongChecks.isNonNegative(lockResult)){
													lockResult = ResultTrace.check(
															pDeviceObject[0].lock(),
															"ppDeviceObject[0].Lock()");
												}
												if(!LongChecks.isNonNegative(lockResult)){
													found = 0;
													break;
												}

												int bRemove;
												// State 2 entries are removed from the list through
												// icopy, which points at the object just returned;
												// states other than 0 and 2 are unlocked and passed
												// over.
												if(pDeviceObject[0].getState() == 2){
													scanApi.deviceObjects.removeAt(icopy, pDeviceObject);
													bRemove = 1;
												}else{
													if(pDeviceObject[0].getState() == 0){
														found = 1;
														break;
													}
													bRemove = 0;
												}

												pDeviceObject[0].unlock();
												if(bRemove == 1){
													pDeviceObject[0] = null;
												}
											}
											deviceObjectsNode = iter;
											scanApi.deviceObjectsLock.unlock();
										}else{
											found = 0;
										}

										// No further object in state 0: lockResult -17 ends the do
										// loop without touching result.
										if(LongChecks.isNonNegative(lockResult) && found == 0){
											pDeviceObject[0] = null;
											lockResult = -17L;
										}

										if(!LongChecks.isNonNegative(lockResult)){
											break;
										}

										// Only objects with a device interface get the property
										// added and initialization started; once result turns
										// negative these calls stop, while the walk still visits
										// and unlocks the remaining objects.
										if(pDeviceObject[0].getDeviceInterface() != null){
											if(LongChecks.isNonNegative(result)){
												result = ResultTrace.check(
														pDeviceObject[0].getDeviceInterface().addInitialization(Property, 0L),
														"pDeviceObject[0].GetDeviceInterface().AddInitialization(false,Property,SktScanErrors.ESKT_NOERROR)"
													);
											}

											if(LongChecks.isNonNegative(result)){
												result = ResultTrace.check(
														pDeviceObject[0].getDeviceInterface().startInitializing(false),
														"pDeviceObject[0].GetDeviceInterface().StartInitializing(false)"
													);
											}
										}

										// Every object returned locked is unlocked here, whether
										// or not it had a device interface.
										pDeviceObject[0].unlock();
									}while(deviceObjectsNode.hasNext());
								}

								pResponse.message.device.handle = scanApi.handle;
								pResponse.message.id = 4;
								// The response carries the status of the whole push, e.g. a
								// failing startInitializing on any device.
								pResponse.message.result = result;
								pResponse.property.id = -2147352572;
								pResponse.property.type = 0;
								pResponse.property.context = oContext;

								result = ResultTrace.check(
											scanApi.addIntoQueue(pResponse),
											"AddIntoQueue(pScanObj)"
										);
								if(LongChecks.isNonNegative(result) == false){
									ScanApi.releaseScanObject(pResponse);
								}
							}
						}
						result = ResultTrace.check(
										result,
										"HandleSetDataConfirmationMode(pScanObj.Property.Byte,pScanObj.Property.Context)"
									);
					} else if(_scanObj.property.id == -2147287035){
						long ulConfirmationAction = _scanObj.property.ulongValue;
						Value pResponse = new Value();

						if(LongChecks.isNonNegative(result)){
							// Updates the configuration.
							result = ResultTrace.check(
										scanApi.configuration.writeDataConfirmationAction(ulConfirmationAction),
										"GetScanApiConfiguration().WriteDataConfirmationAction(ulConfirmationAction)"
									);

							pResponse.message.device.handle = scanApi.handle;
							pResponse.message.id = 4;
							// The write status travels in the response, and start returns the
							// queuing status.
							pResponse.message.result = result;
							pResponse.property.id = -2147287035;
							pResponse.property.type = 0;
							pResponse.property.context = oContext;

							result = ResultTrace.check(
										scanApi.addIntoQueue(pResponse),
										"AddIntoQueue(pScanObj)"
									);

							if(LongChecks.isNonNegative(result) == false)
							{
								ScanApi.releaseScanObject(pResponse);
							}
						}

						result = ResultTrace.check(
										result,
										"HandleSetDataConfirmationAction(pScanObj.Property.Ulong,pScanObj.Property.Context)"
									);
					} else if(_scanObj.property.id == -2145124346){

						char[] pData = _scanObj.property.array.data;

						int uiSize = _scanObj.property.array.size;

						Value pResponse = new Value();

						if(LongChecks.isNonNegative(result)){
							// The first byte selects the setting, the next four hold its value
							if(uiSize != 5){
								result = -18L;
							}else{
								long ulValue = 0;

								// The four value bytes are read most significant first; e.g. {2,
								// 0, 0, 1, 0} gives 0x00000100 = 256 and sets the debug level to
								// 256.
								for(int p = 0; p < 4; p++)
									ulValue =  (ulValue << 8) + pData[p + 1];

								// Selector 1 sets the debug channel, 2 the debug level, 3 the
								// file-line level; any other selector puts -15 in the response.
								switch(pData[0]){
									case 1:
									{
										ResultTrace.applyDebugChannel((int)ulValue);
										break;
									}
									case 2:
									{
										ResultTrace.applyDebugLevel((int)ulValue);
										break;
									}
									case 3:
									{
										ResultTrace.applyFileLineLevel((int)ulValue);
										break;
									}
									default:
									{
										result = -15L;
										break;
									}
								}
							}

							// The response is queued even when the size or selector was rejected,
							// so that error reaches the caller through message.result while start
							// returns the queuing status.
							pResponse.message.device.handle = scanApi.handle;
							pResponse.message.id = 4;
							pResponse.message.result = result;
							pResponse.property.id = -2145124346;
							pResponse.property.type = 0;
							pResponse.property.context = oContext;

							result = ResultTrace.check(scanApi.addIntoQueue(pResponse),"AddIntoQueue(pScanObj)");

							if(LongChecks.isNonNegative(result) == false){
								ScanApi.releaseScanObject(pResponse);
							}
						}

						result = ResultTrace.check(
									result,
									"HandleSetMonitorMode(pScanObj.Property.Array.pData,pScanObj.Property.Array.Size,pScanObj.Property.Context)"
								);
					} else if(_scanObj.property.id == -2145255417){

						// nStatus is the requested softscan state; which of 0, 1, 2 and 3 is
						// accepted depends on the stored status read below.
						char nStatus = _scanObj.property.byteValue;

						Value pResponse = new Value();

						if(LongChecks.isNonNegative(result)){
							// Starts at -43, which is what remains when the stored status is
							// "enabled" and the request is 2, since no branch below changes it in
							// that case.
							long statusResult = -43L;

							String reponseCode[] = new String[1];
							long responseResult = ResultTrace.check(
										scanApi.configuration.readSoftscanStatus(reponseCode),
										"GetScanApiConfiguration().ReadSoftscanStatus(pszSoftScanStatus,nStringValueLength)"
									);

							if(LongChecks.isNonNegative(responseResult)){
								// Status values are compared without case; any value other than
								// "notsupported" and "enabled" is handled as disabled.
								if(reponseCode[0].equalsIgnoreCase("notsupported")){
									// Softscan not supported: it can only be disabled
									if (nStatus == 3)
									{
										// From "notsupported" only request 3 is accepted, storing
										// "disabled"; every other request is refused with -15.
										statusResult = scanApi.configuration.writeSoftscanStatus("disabled");
									}else{
										ResultTrace.log(18,"Softscan is not supported");
										statusResult = -15L;
									}

								}else if(reponseCode[0].equalsIgnoreCase("enabled")){
									// Supported and Enabled.
									if(nStatus == 0){

										if(LongChecks.isNonNegative(responseResult)){
											statusResult = ResultTrace.check(
												scanApi.configuration.writeSoftscanStatus("disabled"),
												"GetScanApiConfiguration().WriteSoftscanStatus(\"disabled\")"
											);
										}else{
											statusResult = responseResult;
										}

										// Disabling an enabled softscan stores "disabled" first
										// and removes the softscan device only if that write
										// worked.
										if(LongChecks.isNonNegative(statusResult)){
											statusResult = ResultTrace.check(
													scanApi.notifyDeviceRemoval(Defaults.DEVICE_TYPE_SOFTSCAN, true),
													"NotifyDeviceRemoval(SktScanDeviceType.kSktScanDeviceTypeSoftScan)"
												);
										}

									}else if(nStatus != 2){
										// Requests other than 0 and 2 on an enabled softscan
										// change nothing and report the read status, e.g. a
										// repeated enable with 1.
										statusResult = responseResult;
									}
								}else{
									// Supported and Disabled
									if(nStatus == 2){
										// From the disabled state, 2 stores "notsupported", 3
										// stores "disabled" again, 1 enables and announces a
										// softscan device, and any other value reports the read
										// status.
										statusResult = ResultTrace.check(
												scanApi.configuration.writeSoftscanStatus("notsupported"),
												"m_Configuration.WriteSoftscanStatus(\"notsupported\")"
											);
									}else  if(nStatus == 3){
										statusResult = ResultTrace.check(
												scanApi.configuration.writeSoftscanStatus("disabled"),
												"m_Configuration.WriteSoftscanStatus(\"disabled\")"
											);
									}else  if(nStatus == 1){

										if(LongChecks.isNonNegative(responseResult)){
											statusResult = ResultTrace.check(
													scanApi.configuration.writeSoftscanStatus("enabled"),
													"GetScanApiConfiguration().WriteSoftscanStatus(\"enabled\")"
												);
										}else{
											statusResult = responseResult;
										}

										// Creates the softscan device object and announces its arrival.
										if( LongChecks.isNonNegative(statusResult) ){
											String pszSoftScanStatusOrFriendlyName[] = new String[1];

											SoftScanDevice pSoftscanDeviceObject = new SoftScanDevice(scanApi);

											// As in seek, -17 from the friendly-name read falls
											// back to "SoftScanner"; here the initialize status is
											// only traced and the GUID read status replaces
											// statusResult.
											if(LongChecks.isNonNegative(statusResult) && ResultTrace.check(
														scanApi.configuration.readSoftscanFriendlyName(pszSoftScanStatusOrFriendlyName),
														"GetScanApiConfiguration().ReadSoftscanFriendlyName(pszSoftScanStatusOrFriendlyName,nStringValueLength)"
													) == -17L)
											{
												pszSoftScanStatusOrFriendlyName[0] = "SoftScanner";
											}
											ResultTrace.check(
													pSoftscanDeviceObject.initialize(pszSoftScanStatusOrFriendlyName[0],Defaults.DEVICE_TYPE_SOFTSCAN),
													"pSoftscanDeviceObject.Initialize(pszSoftScanStatusOrFriendlyName[0],SktScanDeviceType.kSktScanDeviceTypeSoftScan)"
											);

											Block.Visitor pGUID = new Block.Visitor();

											statusResult = pSoftscanDeviceObject.getGuid(pGUID);
											ResultTrace.log(17,"Softscan GUID is " + pGUID.value);

											// The device is announced only for a GUID longer than
											// one.
											if(pGUID.length > 1){
												statusResult = ResultTrace.check(
															scanApi.notifyNewDeviceArrival(pSoftscanDeviceObject),
															"NotifyNewDeviceArrival(pSoftscanDeviceObject)"
														);
											}
										}
									}else{
										statusResult = responseResult;
									}
								}
							}else if(responseResult == -17L){
								// No softscan status yet: insert the default values.
								statusResult = ResultTrace.check(
												scanApi.configuration.insertSoftScanTags(),
												"GetScanApiConfiguration().InsertSoftScanTags()"
										);

								// With no stored status yet, the default softscan tags are
								// inserted and the status written as "disabled", whatever state
								// was requested.
								if(LongChecks.isNonNegative(statusResult)){
									statusResult = scanApi.configuration.writeSoftscanStatus("disabled");
								}
							}else{
								statusResult = responseResult;
							}

							pResponse.message.device.handle = scanApi.handle;
							pResponse.message.id = 4;
							pResponse.message.result = statusResult;
							pResponse.property.id = -2145255417;
							pResponse.property.type = 0;
							pResponse.property.context = oContext;

							result = ResultTrace.check(
									scanApi.addIntoQueue(pResponse),
									"AddIntoQueue(pScanObj)"
								);

							if(LongChecks.isNonNegative(result)==false)
							{
								ScanApi.releaseScanObject(pResponse);
							}
						}

						result = ResultTrace.check(
										result,
										"HandleSetSoftScanStatus(pScanObj.Property.Byte,pScanObj.Property.Context)"
									);

					} else if(_scanObj.property.id == -2147155959){
						String pszProfileNames = _scanObj.property.string.value;

						Value pResponse = new Value();
						if(LongChecks.isNonNegative(result)){
							// The write status goes into the response as it is; only queuing
							// decides what start returns.
							long responseResult = scanApi.configuration.writeDataEditingProfile(pszProfileNames);

							pResponse.message.device.handle = scanApi.handle;
							pResponse.message.id = 4;
							pResponse.message.result = responseResult;
							pResponse.property.id = -2147155959;
							pResponse.property.type = 0;
							pResponse.property.context = oContext;

							result = ResultTrace.check(
									scanApi.addIntoQueue(pResponse),
									"AddIntoQueue(pScanObj)"
								);

							if(LongChecks.isNonNegative(result) == false){
								ScanApi.releaseScanObject(pResponse);
							}
						}

						result = ResultTrace.check(
								result,
								"HandleSetDataEditingProfile(pScanObj.Property.String.m_Value,pScanObj.Property.Context)"
							);

					} else if(_scanObj.property.id == -2147155958){
						String pszProfileName = _scanObj.property.string.value;

						Value pResponse = new Value();

						ResultTrace.log(17,"About to switch to the Data Editing Profile:" + pszProfileName);

						long responseResult = 0L;
						// A null name gives -18; otherwise the name is stored and then loaded. A
						// failure at any step is reported only through the response, which is
						// queued in every case.
						if(pszProfileName == null){
							responseResult = -18L;
						}
						if(LongChecks.isNonNegative(responseResult)){
							responseResult = ResultTrace.check(
										scanApi.configuration.writeCurrentProfile(pszProfileName),
										"GetScanApiConfiguration().WriteCurrentProfile(pszProfileName)"
								);
						}
						if(LongChecks.isNonNegative(responseResult)){
							//	change the current profile
							responseResult = ResultTrace.check(
										scanApi.initializeDataEditingProfile(pszProfileName),
										"InitializeDataEditingProfile(pszProfileName)"
								);
						}

						pResponse.message.device.handle = scanApi.handle;
						pResponse.message.id = 4;
						pResponse.message.result = responseResult;
						pResponse.property.id = -2147155958;
						pResponse.property.type = 0;
						pResponse.property.context = oContext;

						result = ResultTrace.check(
								scanApi.addIntoQueue(pResponse),
								"AddIntoQueue(pScanObj)"
							);

						if(LongChecks.isNonNegative(result) == false){
							ScanApi.releaseScanObject(pResponse);
						}

						result = ResultTrace.check(
								result,
								"HandleSetDataEditingCurrentProfile(pScanObj.Property.String.m_Value,pScanObj.Property.Context)"
							);

					} else if(_scanObj.property.id == -2141913077){
						String m_Value = _scanObj.property.string.value;
						Value pResponse = new Value();

						// An empty value gives -18 and queues no response; otherwise the
						// configuration write status travels in the response. The handlers for the
						// other data editing settings below follow the same pattern.
						if(m_Value.length() == 0){
							result = -18L;
						}
						if(LongChecks.isNonNegative(result)){
							long responseResult = scanApi.configuration.writeSymbologies(m_Value);

							pResponse.message.device.handle = scanApi.handle;
							pResponse.message.id = 4;
							pResponse.message.result = responseResult;
							pResponse.property.id = -2141913077;
							pResponse.property.type = 0;
							pResponse.property.context = oContext;

							result = ResultTrace.check(
									scanApi.addIntoQueue(pResponse),
									"AddIntoQueue(pScanObj)"
								);
							if(LongChecks.isNonNegative(result) == false){
								ScanApi.releaseScanObject(pResponse);
							}
						}
						result = ResultTrace.check(
								result,
								"HandleSetDataEditingSymbologies(pScanObj.Property.Byte,pScanObj.Property.Context)"
							);

					} else if(_scanObj.property.id == -2141913076){
						String m_Value = _scanObj.property.string.value;
						Value pResponse = new Value();

						if(m_Value.length() == 0){
							result = -18L;
						}
						if(LongChecks.isNonNegative(result)){
							long responseResult = scanApi.configuration.writeMinLength(m_Value);

							pResponse.message.device.handle = scanApi.handle;
							pResponse.message.id = 4;
							pResponse.message.result = responseResult;
							pResponse.property.id = -2141913076;
							pResponse.property.type = 0;
							pResponse.property.context = oContext;

							result = ResultTrace.check(
									scanApi.addIntoQueue(pResponse),
									"AddIntoQueue(pScanObj)"
								);
							if(LongChecks.isNonNegative(result) == false){
								ScanApi.releaseScanObject(pResponse);
							}
						}
						result = ResultTrace.check(
								result,
								"HandleSetDataEditingMinLength(pScanObj.Property.String.m_Value,pScanObj.Property.Context)"
							);

					} else if(_scanObj.property.id == -2141913075){
						String m_Value = _scanObj.property.string.value;
						Value pResponse = new Value();

						if(m_Value.length() == 0){
							result = -18L;
						}
						if(LongChecks.isNonNegative(result)){
							long responseResult = scanApi.configuration.writeMaxLength(m_Value);

							pResponse.message.device.handle = scanApi.handle;
							pResponse.message.id = 4;
							pResponse.message.result = responseResult;
							pResponse.property.id = -2141913075;
							pResponse.property.type = 0;
							pResponse.property.context = oContext;

							result = ResultTrace.check(
									scanApi.addIntoQueue(pResponse),
									"AddIntoQueue(pScanObj)"
								);
							if(LongChecks.isNonNegative(result) == false){
								ScanApi.releaseScanObject(pResponse);
							}
						}
						result = ResultTrace.check(
								result,
								"HandleSetDataEditingMaxLength(pScanObj.Property.String.m_Value,pScanObj.Property.Context)"
							);

					} else if(_scanObj.property.id == -2141913074){
						String m_Value = _scanObj.property.string.value;
						Value pResponse = new Value();

						if(m_Value.length() == 0){
							result = -18L;
						}
						if(LongChecks.isNonNegative(result)){
							long responseResult = scanApi.configuration.writeStartsBy(m_Value);

							pResponse.message.device.handle = scanApi.handle;
							pResponse.message.id = 4;
							pResponse.message.result = responseResult;
							pResponse.property.id = -2141913074;
							pResponse.property.type = 0;
							pResponse.property.context = oContext;

							result = ResultTrace.check(
									scanApi.addIntoQueue(pResponse),
									"AddIntoQueue(pScanObj)"
								);
							if(LongChecks.isNonNegative(result) == false){
								ScanApi.releaseScanObject(pResponse);
							}
						}
						result = ResultTrace.check(
								result,
								"HandleSetDataEditingStartsBy(pScanObj.Property.String.m_Value,pScanObj.Property.Context)"
							);

					} else if(_scanObj.property.id == -2141913073){
						String m_Value = _scanObj.property.string.value;
						Value pResponse = new Value();

						if(m_Value.length() == 0){
							result = -18L;
						}
						if(LongChecks.isNonNegative(result)){
							long responseResult = scanApi.configuration.writeEndsWith(m_Value);

							pResponse.message.device.handle = scanApi.handle;
							pResponse.message.id = 4;
							pResponse.message.result = responseResult;
							pResponse.property.id = -2141913073;
							pResponse.property.type = 0;
							pResponse.property.context = oContext;

							result = ResultTrace.check(
									scanApi.addIntoQueue(pResponse),
									"AddIntoQueue(pScanObj)"
								);
							if(LongChecks.isNonNegative(result) == false){
								ScanApi.releaseScanObject(pResponse);
							}
						}
						result = ResultTrace.check(
								result,
								"HandleSetDataEditingEndsWith(pScanObj.Property.String.m_Value,pScanObj.Property.Context)"
							);

					} else if(_scanObj.property.id == -2141913072){
						String m_Value = _scanObj.property.string.value;
						Value pResponse = new Value();

						if(m_Value.length() == 0){
							result = -18L;
						}
						if(LongChecks.isNonNegative(result)){
							long responseResult = scanApi.configuration.writeContains(m_Value);

							pResponse.message.device.handle = scanApi.handle;
							pResponse.message.id = 4;
							pResponse.message.result = responseResult;
							pResponse.property.id = -2141913072;
							pResponse.property.type = 0;
							pResponse.property.context = oContext;

							result = ResultTrace.check(
									scanApi.addIntoQueue(pResponse),
									"AddIntoQueue(pScanObj)"
								);
							if(LongChecks.isNonNegative(result) == false){
								ScanApi.releaseScanObject(pResponse);
							}
						}
						result = ResultTrace.check(
								result,
								"HandleSetDataEditingContains(pScanObj.Property.String.m_Value,pScanObj.Property.Context)"
							);

					} else if(_scanObj.property.id == -2141913071){
						String m_Value = _scanObj.property.string.value;
						Value pResponse = new Value();

						if(m_Value.length() == 0){
							result = -18L;
						}
						if(LongChecks.isNonNegative(result)){
							long responseResult = scanApi.configuration.writeOperation(m_Value);

							pResponse.message.device.handle = scanApi.handle;
							pResponse.message.id = 4;
							pResponse.message.result = responseResult;
							pResponse.property.id = -2141913071;
							pResponse.property.type = 0;
							pResponse.property.context = oContext;

							result = ResultTrace.check(
									scanApi.addIntoQueue(pResponse),
									"AddIntoQueue(pScanObj)"
								);
							if(LongChecks.isNonNegative(result) == false){
								ScanApi.releaseScanObject(pResponse);
							}
						}
						result = ResultTrace.check(
								result,
								"HandleSetDataEditingOperation(pScanObj.Property.String.m_Value,pScanObj.Property.Context)"
							);

					} else if(_scanObj.property.id == -2141913070){
						String m_Value = _scanObj.property.string.value;
						Value pResponse = new Value();

						if(m_Value.length() == 0){
							result = -18L;
						}
						if(LongChecks.isNonNegative(result)){
							String[] pszError = new String[1];
							long responseResult = scanApi.configuration.importDataEditing(m_Value, pszError);
							// -80 from the import is also reported through notifyError with the
							// error text it produced; the same status still goes into the
							// response.
							if(responseResult == -80L){
								scanApi.notifyError(responseResult, null, pszError[0]);
							}

							pResponse.message.device.handle = scanApi.handle;
							pResponse.message.id = 4;
							pResponse.message.result = responseResult;
							pResponse.property.id = -2141913070;
							pResponse.property.type = 0;
							pResponse.property.context = oContext;

							result = ResultTrace.check(
									scanApi.addIntoQueue(pResponse),
									"AddIntoQueue(pScanObj)"
								);
							if(LongChecks.isNonNegative(result) == false){
								ScanApi.releaseScanObject(pResponse);
							}
						}
						result = ResultTrace.check(
								result,
								"HandleImportDataEditing(pScanObj.Property.String.m_Value,pScanObj.Property.Context)"
							);

					} else {
						// Ids handled by the owner that match no handler give -32.
						result = -32L;
					}

					result = ResultTrace.check(
								result,
								"ScanAPI.SetLocalProperty(pScanObj)"
							);

				}else{
					result = -11L;
				}

			}else{
				// A sharing instance passes itself so the ScanApi can reach its device; ids the
				// owner handles are refused with -11.
				if(((_scanObj.property.id)>>31) == 0){

					result = ResultTrace.check(
						scanApi.setProperty(this, _scanObj),
						"_ScanAPI.SetProperty(_deviceHandle,pScanObj)"
					);

				}else{
					result = -11L;
				}
			}
		}
		return result;
	}

	/*
	 * Gets a property of the ScanApi or of a device.
	 */
	@Override
	public final  long end(Handle scanObj){

		Value _scanObj = (Value)scanObj;

		long result;
		if(scanApi == null){
			result = -19L;
		}else{
			result = 0L;
		}

		if(LongChecks.isNonNegative(result)){
			// For gets the type sits in bits 20 to 23 of the id instead of 16 to 19; e.g.
			// -2141913085 is 0x80550003, whose bits 20 to 23 also give 5.
			if((scanObj == null)||((((_scanObj.property.id)>>20)&0xF) != _scanObj.property.type)){
				result = -18L;
			}else if((((_scanObj.property.id)>>20)&0xF) == 1){
				result = -43L;
			}
		}

		if(LongChecks.isNonNegative(result)){
			if(!fromCopy){
				if(((_scanObj.property.id)>>31) != 0){

					// Id -2147418110 passes the checks but has no handler and queues no response,
					// so the call returns success.
					if(LongChecks.isNonNegative(result) && _scanObj.property.id != -2147418110){
						// Context given back to the application with the response.
						Object oContext = _scanObj.property.context;

						if(_scanObj.property.id == -2147418111){

							int[] uiVersionMajor = new int[1],uiVersionMiddle = new int[1];
							int[] uiVersionMinor = new int[1],uiVersionBuild = new int[1];
							String[] strVersion = new String[1];
							Value pResponse = new Value();

							if(LongChecks.isNonNegative(result)){
								// Version responses use message id 5 and property type 6; the four
								// version parts come from retrieveVersion parsing the string built
								// by assembleVersion, whose own status is only traced.
								pResponse.message.id = 5;
								pResponse.property.type = 6;
								pResponse.property.context = oContext;
								pResponse.property.id = -2147418111;

								ResultTrace.check(
									ScanApi.assembleVersion("10.1",
												"$Rev: 12578 $",
												"149",
												strVersion),
											"AssembleVersion(SCANAPI_VERSION,SCANAPI_REVISION,strVersion)"	);

								result = ResultTrace.check(
										ScanApi.retrieveVersion(
											strVersion[0],
											true,
											uiVersionMajor,uiVersionMiddle,uiVersionMinor,uiVersionBuild
											),
											"RetrieveVersion(szVersion, true, pwMajor, pwMiddle, pwMinor,pdwBuild)"
								);
							}

							// The version fields are filled and the response queued only when
							// retrieveVersion succeeded; otherwise its status is returned and
							// nothing is queued.
							if(LongChecks.isNonNegative(result)){
								pResponse.property.version.major  = uiVersionMajor[0];
								pResponse.property.version.middle  = uiVersionMiddle[0];
								pResponse.property.version.minor  = uiVersionMinor[0];
								pResponse.property.version.build = uiVersionBuild[0];

								// Extracts the numbers of the date string in their order of appearance.
								String szDate = "$Date: 2014-10-17 04:11:46 (Fri,17 Oct 2014) $";
								int index = 0;
								boolean found = false;
								int i = 0,length = szDate.length();
								StringBuffer number = new StringBuffer(64);
								for(;i<length;i++)
								{
									if(szDate.charAt(i) >= '0' && szDate.charAt(i) <= '9'){
										number.append( szDate.charAt(i));
										found = true;
									}
									else if(found)
									{
										switch(index){
											case 0: pResponse.property.version.year = (short)ScanApi.convertDateValue(Integer.parseInt(number.toString())); break;

											case 1: pResponse.property.version.month = (short)ScanApi.convertDateValue(Integer.parseInt(number.toString())); break;

											case 2: pResponse.property.version.day = (short)ScanApi.convertDateValue(Integer.parseInt((number.toString()))); break;

											case 3: pResponse.property.version.hour = (short)ScanApi.convertDateValue(Integer.parseInt((number.toString()))); break;

											case 4: pResponse.property.version.minute = (short)ScanApi.convertDateValue(Integer.parseInt(number.toString())); break;

											default:
												i = length;
												break;
										}
										index++;
										number.setLength(0);
										found = false;
									}
								}

								pResponse.message.result = result;

								result = ResultTrace.check(
											scanApi.addIntoQueue(pResponse),
											"AddIntoQueue(pMessageScanObj)"
										);
								if(LongChecks.isNonNegative(result) == false){
									ScanApi.releaseScanObject(pResponse);
								}
							}

							result = ResultTrace.check(
									result,
									"HandleVersion(bInterfaceVersion,pScanObj.Property.Context)"
							);
						}else if(_scanObj.property.id == -2141913085){

							String pszConfiguration = _scanObj.property.string.value;
							Value[] pResponse = new Value[1];

							// readConfiguration creates the response Value; only the handle,
							// message id and context are filled in here, and nothing is queued if
							// the read fails.
							result = ResultTrace.check(
										scanApi.readConfiguration(
											pszConfiguration,
											pResponse ),
										"ReadConfiguration(pszConfiguration,pScanObj)"
							);

							if(LongChecks.isNonNegative(result)){
								pResponse[0].message.device.handle = scanApi.handle;
								pResponse[0].message.id = 5;
								pResponse[0].property.context = oContext;

								result = ResultTrace.check(
											scanApi.addIntoQueue(pResponse[0]),
											"AddIntoQueue(pScanObj[0])"
										);

								if(LongChecks.isNonNegative(result) == false){
									ScanApi.releaseScanObject(pResponse[0]);
								}
							}

							result = ResultTrace.check(
									result,
									"HandleGetConfiguration(pScanObj.Property.String.m_Value,pScanObj.Property.Context)"
							);
						}else if(_scanObj.property.id == -2147352572){

							// Starts at 1, which the response carries if the read leaves the slot
							// unchanged; the value is sent as byteValue with type 2.
							int[] nConfirmationMode = { 1 };
							Value pResponse = new Value();
							if(LongChecks.isNonNegative(result)){
								result = ResultTrace.check(
											scanApi.configuration.readDataConfirmationMode(nConfirmationMode),
											"GetScanApiConfiguration().ReadDataConfirmationMode(nConfirmationMode)");

								pResponse.message.device.handle = scanApi.handle;
								pResponse.message.id = 5;
								pResponse.message.result = result;
								pResponse.property.id = -2147352572;
								pResponse.property.type = 2;
								pResponse.property.byteValue = (char)nConfirmationMode[0];
								pResponse.property.context = oContext;

								result = ResultTrace.check(
											scanApi.addIntoQueue(pResponse),
											"AddIntoQueue(pScanObj)"
										);

								if(LongChecks.isNonNegative(result) == false){
									ScanApi.releaseScanObject(pResponse);
								}
							}

							result = ResultTrace.check(
									result,
									"HandleGetDataConfirmationMode(pScanObj.Property.Context)"
							);
						} else if(_scanObj.property.id == -2147287035){
							Value pResponse = new Value();

							if(LongChecks.isNonNegative(result)){
								// The slot starts from the new Value's own ulongValue, and the
								// read value is copied back before the response is queued with
								// type 3.
								long[] ulConfirmationAction = { pResponse.property.ulongValue };
								result = ResultTrace.check(
										scanApi.configuration.readDataConfirmationAction(ulConfirmationAction),
										"GetScanApiConfiguration().ReadDataConfirmationAction(pValue)"
									);

								pResponse.property.ulongValue = ulConfirmationAction[0];

								pResponse.message.device.handle = scanApi.handle;
								pResponse.message.id = 5;
								pResponse.message.result = result;
								pResponse.property.id = -2147287035;
								pResponse.property.type = 3;
								pResponse.property.context = oContext;

								result = ResultTrace.check(
										scanApi.addIntoQueue(pResponse),
										"AddIntoQueue(pScanObj)"
								);

								if(LongChecks.isNonNegative(result) == false){
									ScanApi.releaseScanObject(pResponse);
								}
							}

							result = ResultTrace.check(
									result,
									"HandleGetDataConfirmationAction(pScanObj.Property.Context)"
							);
						}else if(_scanObj.property.id == -2145124346){

							char cDestination = _scanObj.property.byteValue;
							Value pResponse = new Value();

							if(LongChecks.isNonNegative(result)){
								// The selector in byteValue picks the value: 1 the debug channel,
								// 2 the debug level, 3 the file-line level; any other gives -15 in
								// the response, which is still queued.
								switch(cDestination){
									case 1:
									{
										pResponse.property.ulongValue = ResultTrace.getDebugChannel();
										break;
									}
									case 2:
									{
										pResponse.property.ulongValue = ResultTrace.getDebugLevel();
										break;
									}
									case 3:
									{
										pResponse.property.ulongValue = ResultTrace.getFileLineLevel();
										break;
									}
									default:
									{
										result = -15L;
										break;
									}
								}
								pResponse.message.device.handle = scanApi.handle;
								pResponse.message.id = 5;
								pResponse.message.result = result;
								pResponse.property.id = -2145124346;
								pResponse.property.type = 3;
								pResponse.property.context = oContext;

								result = ResultTrace.check(
										scanApi.addIntoQueue(pResponse),
										"AddIntoQueue(pScanObj)"
								);

								if(LongChecks.isNonNegative(result) == false){
									ScanApi.releaseScanObject(pResponse);
								}
							}

							result = ResultTrace.check(
									result,
									"HandleGetMonitorMode((char)pScanObj.Property.Byte,pScanObj.Property.Context)"
							);
						} else if(_scanObj.property.id == -2145255417){

							Value pResponse = new Value();

							// 1: enabled, 0: disabled, 2: not supported or unknown
							int nStatus = 1;

							if(LongChecks.isNonNegative(result)){
								String reponseCode[] = new String[1];

								// A failed read reports 2 rather than an error, and message.result
								// is always 0; e.g. a stored "Disabled" gives 0, since the
								// comparison ignores case.
								if(LongChecks.isNonNegative(
											scanApi.configuration.readSoftscanStatus(reponseCode)))
								{
									if(!reponseCode[0].equalsIgnoreCase("enabled")){
										if(reponseCode[0].equalsIgnoreCase("disabled")){
											nStatus = 0;
										}
										else{
											nStatus = 2;
										}
									}
								}else{
									nStatus = 2;
								}

								pResponse.message.device.handle = scanApi.handle;
								pResponse.message.id = 5;
								pResponse.message.result = 0L;
								pResponse.property.id = -2145255417;
								pResponse.property.type = 2;
								pResponse.property.byteValue = (char)nStatus;
								pResponse.property.context = oContext;

								result = ResultTrace.check(
										scanApi.addIntoQueue(pResponse),
										"AddIntoQueue(pScanObj)"
									);

								if(LongChecks.isNonNegative(result) == false){
									ScanApi.releaseScanObject(pResponse);
								}
							}

							result = ResultTrace.check(
									result,
									"HandleGetSoftScanStatus(pScanObj.Property.Context)"
							);

						} else if(_scanObj.property.id == -2147155959){

							Value pResponse = new Value();

							if(LongChecks.isNonNegative(result)){
								String[] pszProfileNames = new String[1];
								result = ResultTrace.check(
											scanApi.configuration.readDataEditingProfiles(pszProfileNames),
											"GetScanApiConfiguration().ReadDataEditingProfiles(pszProfileNames)"
										);

								pResponse.message.device.handle = scanApi.handle;
								pResponse.message.id = 5;
								pResponse.message.result = result;
								pResponse.property.id = -2147155959;
								pResponse.property.type = 5;
								pResponse.property.string.value = pszProfileNames[0];
								// A null profile list is sent with length 0 rather than failing
								// the call.
								if(pszProfileNames[0] == null)
									pResponse.property.string.length = 0;
								else
									pResponse.property.string.length = pszProfileNames[0].length();
								pResponse.property.context = oContext;

								result = ResultTrace.check(
										scanApi.addIntoQueue(pResponse),
										"AddIntoQueue(pScanObj)"
								);

								if(LongChecks.isNonNegative(result) == false){
									ScanApi.releaseScanObject(pResponse);
								}
							}

							result = ResultTrace.check(
									result,
									"HandleGetDataEditingProfile(pScanObj.Property.Context)"
							);
						}
						else if(_scanObj.property.id == -2147155958){

							Value pResponse = new Value();

							if(LongChecks.isNonNegative(result)){

								// Read Current ScanAPI Data Editing profile
								String[] pszCurrentProfile = new String[1];
								// The read status goes into the response as it is, with a null
								// name sent as length 0.
								result = scanApi.configuration.readCurrentProfile(pszCurrentProfile);

								pResponse.message.device.handle = scanApi.handle;
								pResponse.message.id = 5;
								pResponse.message.result = result;
								pResponse.property.id = -2147155958;
								pResponse.property.type = 5;
								pResponse.property.string.value = pszCurrentProfile[0];
								pResponse.property.string.length = pszCurrentProfile[0] == null ? 0 : pszCurrentProfile[0].length();
								pResponse.property.context = oContext;

								result = ResultTrace.check(
										scanApi.addIntoQueue(pResponse),
										"AddIntoQueue(pScanObj)"
									);

								if(LongChecks.isNonNegative(result) == false){
									ScanApi.releaseScanObject(pResponse);
								}
							}

							result = ResultTrace.check(
									result,
									"HandleGetDataEditingCurrentProfile(pScanObj.Property.Context)"
							);
						}
						else if(_scanObj.property.id == -2141913077){
							String m_Value = _scanObj.property.string.value;

							Value pResponse = new Value();

							if(LongChecks.isNonNegative(result)){

								String[] pszDataEditingValue = new String[1];
								result = scanApi.configuration.readSymbologies(m_Value,pszDataEditingValue);

								pResponse.message.device.handle = scanApi.handle;
								pResponse.message.id = 5;
								pResponse.message.result = result;
								pResponse.property.id = -2141913077;
								pResponse.property.type = 5;
								if(LongChecks.isNonNegative(result)){
									// On success a missing value still yields "name="; e.g. key
									// "abc" gives "abc=" with length 4, and value "1" gives
									// "abc=1" with length 5.
									if(pszDataEditingValue[0] == null){
										pResponse.property.string.value = m_Value + "=";
										pResponse.property.string.length = m_Value.length() + 1;
									}else{
										pResponse.property.string.value = m_Value + "=" + pszDataEditingValue[0];
										pResponse.property.string.length = m_Value.length() + 1 + pszDataEditingValue[0].length();
									}
								}
								else{
									//Return Empty in case of error
									pResponse.property.string.value = "";
									pResponse.property.string.length = 0;
								}
								pResponse.property.context = oContext;

								result = ResultTrace.check(
										scanApi.addIntoQueue(pResponse),
										"AddIntoQueue(pScanObj)"
									);

								if(LongChecks.isNonNegative(result) == false){
									ScanApi.releaseScanObject(pResponse);
								}
							}

							result = ResultTrace.check(
									result,
									"HandleGetDataEditingSymbologies(pScanObj.Property.Context)"
							);
						}
						else if(_scanObj.property.id == -2141913076){
							String m_Value = _scanObj.property.string.value;

							Value pResponse = new Value();

							if(LongChecks.isNonNegative(result)){
								String[] pszDataEditingValue = new String[1];
								result = scanApi.configuration.readMinLength(m_Value,pszDataEditingValue);

								pResponse.message.device.handle = scanApi.handle;
								pResponse.message.id = 5;
								pResponse.message.result = result;
								pResponse.property.id = -2141913076;
								pResponse.property.type = 5;
								// Unlike symbologies, a missing value here is sent as an empty
								// string, the same as a failed read.
								if(LongChecks.isNonNegative(result)&&pszDataEditingValue[0] != null){
									pResponse.property.string.value = m_Value + "=" + pszDataEditingValue[0];
									pResponse.property.string.length = m_Value.length() + 1 + pszDataEditingValue[0].length();
								}
								else{
									//Return Empty in case of error
									pResponse.property.string.value = "";
									pResponse.property.string.length = 0;
								}
								pResponse.property.context = oContext;

								result = ResultTrace.check(
										scanApi.addIntoQueue(pResponse),
										"AddIntoQueue(pScanObj)"
									);

								if(LongChecks.isNonNegative(result) == false){
									ScanApi.releaseScanObject(pResponse);
								}
							}

							result = ResultTrace.check(
									result,
									"HandleGetDataEditingMinLength(pScanObj.Property.Context)"
							);
						}
						else if(_scanObj.property.id == -2141913075){
							String m_Value = _scanObj.property.string.value;

							Value pResponse = new Value();

							if(LongChecks.isNonNegative(result)){
								String[] pszDataEditingValue = new String[1];
								result = scanApi.configuration.readMaxLength(m_Value,pszDataEditingValue);

								pResponse.message.device.handle = scanApi.handle;
								pResponse.message.id = 5;
								pResponse.message.result = result;
								pResponse.property.id = -2141913075;
								pResponse.property.type = 5;
								if(LongChecks.isNonNegative(result)&&pszDataEditingValue[0] != null){
									pResponse.property.string.value = m_Value + "=" + pszDataEditingValue[0];
									pResponse.property.string.length = m_Value.length() + 1 + pszDataEditingValue[0].length();
								}
								else{
									//Return Empty in case of error
									pResponse.property.string.value = "";
									pResponse.property.string.length = 0;
								}
								pResponse.property.context = oContext;

								result = ResultTrace.check(
										scanApi.addIntoQueue(pResponse),
										"AddIntoQueue(pScanObj)"
									);

								if(LongChecks.isNonNegative(result) == false){
									ScanApi.releaseScanObject(pResponse);
								}
							}

							result = ResultTrace.check(
									result,
									"HandleGetDataEditingMaxLength(pScanObj.Property.Context)"
							);
						}
						else if(_scanObj.property.id == -2141913074){
							String m_Value = _scanObj.property.string.value;

							Value pResponse = new Value();

							if(LongChecks.isNonNegative(result)){
								String[] pszDataEditingValue = new String[1];
								result = scanApi.configuration.readStartsBy(m_Value,pszDataEditingValue);

								pResponse.message.device.handle = scanApi.handle;
								pResponse.message.id = 5;
								pResponse.message.result = result;
								pResponse.property.id = -2141913074;
								pResponse.property.type = 5;
								if(LongChecks.isNonNegative(result)&&pszDataEditingValue[0] != null){
									pResponse.property.string.value = m_Value + "=" + pszDataEditingValue[0];
									pResponse.property.string.length = m_Value.length() + 1 + pszDataEditingValue[0].length();
								}
								else{
									//Return Empty in case of error
									pResponse.property.string.value = "";
									pResponse.property.string.length = 0;
								}
								pResponse.property.context = oContext;

								result = ResultTrace.check(
										scanApi.addIntoQueue(pResponse),
										"AddIntoQueue(pScanObj)"
									);

								if(LongChecks.isNonNegative(result) == false){
									ScanApi.releaseScanObject(pResponse);
								}
							}

							result = ResultTrace.check(
									result,
									"HandleGetDataEditingStartsBy(pScanObj.Property.Context)"
							);
						}
						else if(_scanObj.property.id == -2141913073){
							String m_Value = _scanObj.property.string.value;

							Value pResponse = new Value();

							if(LongChecks.isNonNegative(result)){
								String[] pszDataEditingValue = new String[1];
								result = scanApi.configuration.readEndsWith(m_Value,pszDataEditingValue);

								pResponse.message.device.handle = scanApi.handle;
								pResponse.message.id = 5;
								pResponse.message.result = result;
								pResponse.property.id = -2141913073;
								pResponse.property.type = 5;
								if(LongChecks.isNonNegative(result)&&pszDataEditingValue[0] != null){
									pResponse.property.string.value = m_Value + "=" + pszDataEditingValue[0];
									pResponse.property.string.length = m_Value.length() + 1 + pszDataEditingValue[0].length();
								}
								else{
									//Return Empty in case of error
									pResponse.property.string.value = "";
									pResponse.property.string.length = 0;
								}
								pResponse.property.context = oContext;

								result = ResultTrace.check(
										scanApi.addIntoQueue(pResponse),
										"AddIntoQueue(pScanObj)"
									);

								if(LongChecks.isNonNegative(result) == false){
									ScanApi.releaseScanObject(pResponse);
								}
							}

							result = ResultTrace.check(
									result,
									"HandleGetDataEditingEndsWith(pScanObj.Property.Context)"
							);
						}
						else if(_scanObj.property.id == -2141913072){
							String m_Value = _scanObj.property.string.value;

							Value pResponse = new Value();

							if(LongChecks.isNonNegative(result)){
								String[] pszDataEditingValue = new String[1];
								result = scanApi.configuration.readContains(m_Value,pszDataEditingValue);

								pResponse.message.device.handle = scanApi.handle;
								pResponse.message.id = 5;
								pResponse.message.result = result;
								pResponse.property.id = -2141913072;
								pResponse.property.type = 5;
								if(LongChecks.isNonNegative(result)&&pszDataEditingValue[0] != null){
									pResponse.property.string.value = m_Value + "=" + pszDataEditingValue[0];
									pResponse.property.string.length = m_Value.length() + 1 + pszDataEditingValue[0].length();
								}
								else{
									//Return Empty in case of error
									pResponse.property.string.value = "";
									pResponse.property.string.length = 0;
								}

								pResponse.property.context = oContext;

								result = ResultTrace.check(
										scanApi.addIntoQueue(pResponse),
										"AddIntoQueue(pScanObj)"
									);

								if(LongChecks.isNonNegative(result) == false){
									ScanApi.releaseScanObject(pResponse);
								}
							}

							result = ResultTrace.check(
									result,
									"HandleGetDataEditingContains(pScanObj.Property.Context)"
							);
						}
						else if(_scanObj.property.id == -2141913071){
							String m_Value = _scanObj.property.string.value;

							Value pResponse = new Value();

							if(LongChecks.isNonNegative(result)){
								String[] pszDataEditingValue = new String[1];
								result = scanApi.configuration.readOperation(m_Value,pszDataEditingValue);

								pResponse.message.device.handle = scanApi.handle;
								pResponse.message.id = 5;
								pResponse.message.result = result;
								pResponse.property.id = -2141913071;
								pResponse.property.type = 5;
								if(LongChecks.isNonNegative(result)&&pszDataEditingValue[0] != null){
									pResponse.property.string.value = m_Value + "=" + pszDataEditingValue[0];
									pResponse.property.string.length = m_Value.length() + 1 + pszDataEditingValue[0].length();
								}
								else{
									//Return Empty in case of error
									pResponse.property.string.value = "";
									pResponse.property.string.length = 0;
								}

								pResponse.property.context = oContext;

								result = ResultTrace.check(
										scanApi.addIntoQueue(pResponse),
										"AddIntoQueue(pScanObj)"
									);

								if(LongChecks.isNonNegative(result) == false){
									ScanApi.releaseScanObject(pResponse);
								}
							}

							result = ResultTrace.check(
									result,
									"HandleGetDataEditingOperation(pScanObj.Property.Context)"
							);
						}
						else if(_scanObj.property.id == -2141913070){

							String m_Value = _scanObj.property.string.value;

							Value pResponse = new Value();

							if(LongChecks.isNonNegative(result)){
								String[] pszDataEditingValue = new String[1];

								result = scanApi.configuration.exportDataEditing(m_Value,pszDataEditingValue);

								pResponse.message.device.handle = scanApi.handle;
								pResponse.message.id = 5;
								pResponse.message.result = result;
								pResponse.property.id = -2141913070;
								pResponse.property.type = 5;
								// A non-empty export is wrapped in a DataEditing element carrying
								// ScanApi.interfaceVersion; the slot is read without a null test,
								// so exportDataEditing has to fill it.
								if(pszDataEditingValue[0].length() > 0){
									pResponse.property.string.value = "<DataEditing ScanAPIInterfaceVersion=\"" + ScanApi.interfaceVersion + "\">\n"
										+pszDataEditingValue[0]
										+ "</DataEditing>" ;
									pResponse.property.string.length = pResponse.property.string.value.length();
								}
								else{
									pResponse.property.string.value = "" ;
									pResponse.property.string.length = 0;
								}

								pResponse.property.context = oContext;

								result = ResultTrace.check(
										scanApi.addIntoQueue(pResponse),
										"AddIntoQueue(pScanObj)"
									);

								if(LongChecks.isNonNegative(result) == false){
									ScanApi.releaseScanObject(pResponse);
								}
							}

							result = ResultTrace.check(
									result,
									"HandleExportDataEditing(pScanObj.Property.Context)"
							);
						}else{
							// Ids handled by the owner that match no handler give -32.
							result = -32L;
						}
					}
					result = ResultTrace.check(
							result,
							"_ScanAPI.GetLocalProperty(pScanObj)"
						);
				}else{
					result = -11L;
				}

			}else{
				// Device properties are read through the device object that
				// retrieveAndLockDeviceObject returns locked; whenever that call succeeds the
				// object is unlocked below.
				if(((_scanObj.property.id)>>31) == 0){

					SessionBase[] pDeviceObject = new SessionBase[1];
					Value[] pResponse = new Value[1];

					// Retrieve and lock the device object.
					result = ResultTrace.check(
								scanApi.retrieveAndLockDeviceObject(this, pDeviceObject),
								"RetrieveAndLockDeviceObjectFromHandle(device,pDeviceObject)"
							);

					if(LongChecks.isNonNegative(result)){

						// Only a device object in state 0 is asked; any other state gives -32.
						if(pDeviceObject[0].getState() == 0){

							// Tells whether the property was answered immediately.
							Block.Params Response = new Block.Params(false);

							if(LongChecks.isNonNegative(result)){
								result = ResultTrace.check(
											pDeviceObject[0].read(
												_scanObj,
												Response,
												pResponse),
											"pDeviceObject[0].GetProperty(pScanObj,SktDeviceInterface.ESktDestination.kSktDestinationApp,ImmediateResponse,pResponse)"
								);
							}

							// When the device does not answer at once nothing is queued here; an
							// immediate answer is queued for the caller.
							if(LongChecks.isNonNegative(result) && Response.value){
								// For property id 7798788 the symbology name is filled in before
								// queuing, creating the Visitor if the response has none; a
								// failure there is only traced.
								if(pResponse[0].property.id == 7798788)
								{
									if(pResponse[0].property.symbology.name == null){
										pResponse[0].property.symbology.name = new Block.Visitor();
									}
									ResultTrace.check(
											ScanApi.fillSymbologyName(pResponse[0].property.symbology.id, pResponse[0].property.symbology.name),
											"FillSymbologyName(pResponse[0].Property.Symbology.ID,pResponse[0].Property.Symbology.Name)"
									);
								}
								// The response is addressed with the request's device handle,
								// while the owner's handlers use the ScanApi handle.
								pResponse[0].message.device.handle = _scanObj.message.device.handle;
								result = ResultTrace.check(
											scanApi.addIntoQueue(pResponse[0]),
											"AddIntoQueue(pResponse[0])"
								);

								if(LongChecks.isNonNegative(result) == false){
									ScanApi.releaseScanObject(pResponse[0]);
								}
							}
						}else{
							result = -32L;
						}

						// Releasing the device object so it won't be locked for the whole duration.
						pDeviceObject[0].unlock();
					}

					result = ResultTrace.check(
							result,
							"_ScanAPI.GetProperty(_deviceHandle,pScanObj)"
						);
				}else{
					result = -11L;
				}
			}
		}
		return result;
	}

	/*
	 * Waits for the next message of the queue and retrieves it.
	 */
	@Override
	public final long findInAll(Handle[] scanObj){

			long result;
			Value[] ScanObj = new Value[1];

			// Only the owner reads the queue; a sharing instance gets -43, and a null array -18
			// before any wait.
			if(scanApi  == null){
				result = -19L;
			}else if(fromCopy) {
				result = -43L;
			}else{
				result = 0L;
			}
			if(LongChecks.isNonNegative(result) && scanObj == null){
				result = -18L;
			}
			if(LongChecks.isNonNegative(result)){

				// Wait until we are notified that there is at least one element in the queue.
				result = ResultTrace.check(
						scanApi.waitForQueueNotEmpty(1L),
						"_ScanAPI.WaitForQueueNotEmpty(ulTimeout)"
				);

				// A wait status of 1 means the queue stayed empty within the timeout of 1, as in
				// the queue self test, so 1 is returned and scanObj is left unchanged.
				if(LongChecks.isNonNegative(result) && result != 1L){
					ResultTrace.log(1,"Receive a Message from the Message Queue");

					// Extract the message from the queue
					result = ResultTrace.check(
							scanApi.removeFromQueue(ScanObj),
							"_ScanAPI.RemoveFromQueue(scanObj)"
					);
					if(LongChecks.isNonNegative(result)){
						// The removed Value is handed to the caller; findIn is the method here
						// that releases such objects.
						scanObj[0] = ScanObj[0];
					}
				}
			}
			return result;
	}

	/*
	 * Releases a scan object.
	 */
	@Override
	public final  long findIn(Handle scanObj){

		Value _scanObj = (Value) scanObj;

		long result;
		// Only the owner releases scan objects; a sharing instance gets -43.
		if(scanApi == null){
			result = -19L;
		}else if(fromCopy) {
			result = -43L;
		}else{
			result = 0L;
		}

		if(LongChecks.isNonNegative(result) && scanApi == null){
			result = -11L;
		}

		if(LongChecks.isNonNegative(result)){
			// The same static release is used by every handler above when queuing a response
			// fails.
			result = ResultTrace.check(
					ScanApi.releaseScanObject(_scanObj),
					"_ScanAPI.ReleaseScanObject(scanObj)"
			);
		}
		return result;
	}
}
