package com.dorvitro.messenger.ui.channel.command;

import com.dorvitro.messenger.entity.Member;

import java.util.function.Function;
import java.util.function.ToDoubleFunction;
import java.util.function.ToIntFunction;
import java.util.function.ToLongFunction;

import java.util.Comparator;

/**
 * Stateless singleton comparator for Member values. Any sort that uses INSTANCE takes its order
 * entirely from CommandInteractorImpl.compareMembersByName.
 */
public final class MemberOrderComparatorB implements Comparator {
	public static final MemberOrderComparatorB INSTANCE = new MemberOrderComparatorB();
	/**
	 * The constructor is private, so INSTANCE is the only instance. One shared copy is enough
	 * because the class holds no state.
	 */
	private MemberOrderComparatorB() {
	}

	@Override
	public final int compare(Object first, Object second) {
		// Both arguments are cast to Member. Sorting a list that holds any other type throws
		// ClassCastException.
		return CommandInteractorImpl.compareMembersByName((Member)first, (Member)second);
	}

	@Override
	public Comparator reversed() {
		return Comparator.super.reversed();
	}

	public Comparator thenComparing(Function function1) {
		return Comparator.super.thenComparing(function1);
	}

	public Comparator thenComparing(Function function1, Comparator comparator2) {
		return Comparator.super.thenComparing(function1, comparator2);
	}

	@Override
	public Comparator thenComparing(Comparator comparator1) {
		return Comparator.super.thenComparing(comparator1);
	}

	public Comparator thenComparingDouble(ToDoubleFunction toDoubleFunction1) {
		return Comparator.super.thenComparingDouble(toDoubleFunction1);
	}

	public Comparator thenComparingInt(ToIntFunction toIntFunction1) {
		return Comparator.super.thenComparingInt(toIntFunction1);
	}

	public Comparator thenComparingLong(ToLongFunction toLongFunction1) {
		return Comparator.super.thenComparingLong(toLongFunction1);
	}
}
