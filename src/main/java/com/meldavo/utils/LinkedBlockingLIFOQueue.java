package com.meldavo.utils;

import java.util.concurrent.LinkedBlockingDeque;

/**
 * A blocking queue whose consumers take the newest element first, so the image requests made
 * last (the rows on screen now) are served before older ones.
 */
public class LinkedBlockingLIFOQueue<E> extends LinkedBlockingDeque<E> {

	private static final long serialVersionUID = 1L;

	@Override
	public boolean offer(E e) {
		return super.offerFirst(e);
	}

	@Override
	public boolean add(E e) {
		super.addFirst(e);
		return true;
	}

	@Override
	public void put(E e) throws InterruptedException {
		super.putFirst(e);
	}
}
