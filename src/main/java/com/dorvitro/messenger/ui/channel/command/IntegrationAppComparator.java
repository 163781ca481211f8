package com.dorvitro.messenger.ui.channel.command;

import com.dorvitro.messenger.data.IntegrationApp;

import j$.$r8$wrapper$java$util$function$Function$_V_WRP;
import j$.$r8$wrapper$java$util$function$ToDoubleFunction$_V_WRP;
import j$.$r8$wrapper$java$util$function$ToIntFunction$_V_WRP;
import j$.$r8$wrapper$java$util$function$ToLongFunction$_V_WRP;
import j$.util.Comparator$_CC;
import j$.util.function.Function;
import j$.util.function.ToDoubleFunction;
import j$.util.function.ToIntFunction;
import j$.util.function.ToLongFunction;

import java.util.Comparator;

/**
 * Stateless singleton comparator for IntegrationApp values. Any sort that uses INSTANCE takes its
 * order entirely from CommandItemUtils.compareByOrder.
 */
public final class IntegrationAppComparator implements Comparator {
	public static final IntegrationAppComparator INSTANCE = new IntegrationAppComparator();

	/**
	 * The constructor is private, so INSTANCE is the only instance. One shared copy is enough
	 * because the class holds no state.
	 */
	private IntegrationAppComparator() {
	}

	@Override
	public final int compare(Object first, Object second) {
		// Both arguments are cast to IntegrationApp. Sorting a list that holds any other type
		// throws ClassCastException.
		return CommandItemUtils.compareByOrder((IntegrationApp)first, (IntegrationApp)second);
	}

	@Override
	public Comparator reversed() {
		return Comparator$_CC.$default$reversed(this);
	}

	public Comparator thenComparing(Function function1) {
		return Comparator$_CC.$default$thenComparing(this, function1);
	}

	public Comparator thenComparing(Function function1, Comparator comparator2) {
		return Comparator$_CC.$default$thenComparing(this, function1, comparator2);
	}

	@Override
	public Comparator thenComparing(Comparator comparator1) {
		return Comparator$_CC.$default$thenComparing(this, comparator1);
	}

	/**
	 * Converts the java.util.function argument to the j$.util.function type and delegates to that
	 * overload. Both entry points therefore build the same chained comparator.
	 */
	@Override
	public Comparator thenComparing(java.util.function.Function function1) {
		return thenComparing($r8$wrapper$java$util$function$Function$_V_WRP.convert(function1));
	}

	@Override
	public Comparator thenComparing(java.util.function.Function function1, Comparator comparator2) {
		return thenComparing($r8$wrapper$java$util$function$Function$_V_WRP.convert(function1), comparator2);
	}

	public Comparator thenComparingDouble(ToDoubleFunction toDoubleFunction1) {
		return Comparator$_CC.$default$thenComparingDouble(this, toDoubleFunction1);
	}

	@Override
	public Comparator thenComparingDouble(java.util.function.ToDoubleFunction toDoubleFunction1) {
		return thenComparingDouble($r8$wrapper$java$util$function$ToDoubleFunction$_V_WRP.convert(toDoubleFunction1));
	}

	public Comparator thenComparingInt(ToIntFunction toIntFunction1) {
		return Comparator$_CC.$default$thenComparingInt(this, toIntFunction1);
	}

	@Override
	public Comparator thenComparingInt(java.util.function.ToIntFunction toIntFunction1) {
		return thenComparingInt($r8$wrapper$java$util$function$ToIntFunction$_V_WRP.convert(toIntFunction1));
	}

	public Comparator thenComparingLong(ToLongFunction toLongFunction1) {
		return Comparator$_CC.$default$thenComparingLong(this, toLongFunction1);
	}

	@Override
	public Comparator thenComparingLong(java.util.function.ToLongFunction toLongFunction1) {
		return thenComparingLong($r8$wrapper$java$util$function$ToLongFunction$_V_WRP.convert(toLongFunction1));
	}
}
