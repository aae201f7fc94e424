/**
 * Vietnamese lunar calendar engine and almanac rules. All members are static: setDate(n) fills the
 * shared state for day number n (0001-01-01 = 1); the last call wins.
 */
public final class LunarCalendar {

    // ---- engine: tables, state, setDate, conversion, computations, licence ----

    // ---- almanac rules ----

}
