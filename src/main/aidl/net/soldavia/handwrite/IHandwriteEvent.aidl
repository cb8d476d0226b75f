package net.soldavia.handwrite;

/** The stylus plugin app's HandwriteEventService: the editor starts and stops its events. */
interface IHandwriteEvent {
	void start();
	void stop();
}
