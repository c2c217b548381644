package unnamed

/** One local day's step total; date is written as yyyy-MM-dd. */
data class DailySteps(val date: String, val steps: Long)
