package welredex.message;

/**
 * Status report frequencies (ias_StatusReportFrequency).
 * Classes implement it; callers write the values as literals, so it holds none.
 */
public interface StatusFrequency
{
}
