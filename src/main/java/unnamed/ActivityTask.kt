package unnamed

import graphics.simon.dearcalories.MainActivity

/** The same work as [ActivityAction], under the name the web client uses. */
class ActivityTask(mode: Int, activity: MainActivity) : ActivityAction(mode, activity)
