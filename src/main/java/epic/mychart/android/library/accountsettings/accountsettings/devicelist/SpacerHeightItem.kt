/*
 * Draws an empty spacer of fixed height as a lazy-list item. The Float is read as dp, so
 * SpacerHeightItem(16f) leaves a 16.dp gap.
 */
package epic.mychart.android.library.accountsettings.accountsettings.devicelist

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp

class SpacerHeightItem(private val height: Float) : @Composable (LazyItemScope) -> Unit {
	@Composable
	override fun invoke(lazyItemScope: LazyItemScope) {
		Spacer(modifier = Modifier.height(Dp(height)))
	}
}
