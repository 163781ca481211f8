/*
 * A single shared comparator that orders IntegrationApp objects by passing each pair to
 * CommandItemUtils.compareByOrder. It is a raw Comparator, so passing any other type throws
 * ClassCastException from the cast. The other overrides only call the Comparator interface
 * defaults and add no behavior. As a result, reversed and the thenComparing chains work exactly as
 * the standard ones do.
 */
package com.dorvitro.messenger.ui.channel.command;

import com.dorvitro.messenger.data.IntegrationApp;

import java.util.function.Function;
import java.util.function.ToDoubleFunction;
import java.util.function.ToIntFunction;
import java.util.function.ToLongFunction;

import java.util.Comparator;

public final class IntegrationAppComparator implements Comparator {
	/**
	 * The only instance, since the constructor is private.
	 */
	public static final IntegrationAppComparator INSTANCE = new IntegrationAppComparator();

	private IntegrationAppComparator() {
	}

	@Override
	public final int compare(Object first, Object second) {
		return CommandItemUtils.compareByOrder((IntegrationApp)first, (IntegrationApp)second);
	}

	/**
	 * Each method from here down only calls the Comparator interface default.
	 */
	@Override
	public Comparator reversed() {
		return Comparator.super.reversed();
	}

	public Comparator thenComparing(Function keyExtractor) {
		return Comparator.super.thenComparing(keyExtractor);
	}

	public Comparator thenComparing(Function keyExtractor, Comparator keyComparator) {
		return Comparator.super.thenComparing(keyExtractor, keyComparator);
	}

	@Override
	public Comparator thenComparing(Comparator other) {
		return Comparator.super.thenComparing(other);
	}

	public Comparator thenComparingDouble(ToDoubleFunction keyExtractor) {
		return Comparator.super.thenComparingDouble(keyExtractor);
	}

	public Comparator thenComparingInt(ToIntFunction keyExtractor) {
		return Comparator.super.thenComparingInt(keyExtractor);
	}

	public Comparator thenComparingLong(ToLongFunction keyExtractor) {
		return Comparator.super.thenComparingLong(keyExtractor);
	}
}
