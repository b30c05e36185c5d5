/*
 * An activity with no members of its own, inheriting everything from TitledActivity.
 */
package com.jaldelia.app.manual

import com.jaldelia.app.TitledActivity

@Deprecated("Seems to be replaced with SpecsManualActivityEx. As long as this class is not updated, don't use it")
class SpecsManualActivity : TitledActivity()
