/*
 * Renders a single health-record secondary menu entry as a fixed-height Row followed by a divider.
 * Both are emitted into the caller's layout rather than wrapped together, so they stack only when
 * the caller places them in a column. Tapping anywhere in the row passes the same option back
 * through onClick, and the composable holds no state of its own.
 */
package edu.alrizo.alrizo.ui.healthrecord.secondary

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.alrizo.patient.R
import edu.alrizo.alrizo.theme.mcSansBodySmallBold
import edu.alrizo.alrizo.theme.mds
import edu.alrizo.alrizo.theme.mdsInverse
import edu.alrizo.alrizo.ui.healthrecord.MhrMenuOption

/**
 * One row of the health record's secondary menu, 108 dp tall as its list sizes it: the option's
 * icon and title and a chevron; a tap hands back the option.
 */
@Composable
fun HealthRecordSecondaryMenuItem(option: MhrMenuOption, onClick: (MhrMenuOption) -> Unit) {
    // The row is 107 dp and the divider after it adds Material 3's default 1 dp thickness, so each
    // entry takes 108 dp; the 16 dp of top and bottom padding leaves 75 dp for the content.
    Row(
        Modifier
            .clickable { onClick(option) }
            .fillMaxWidth()
            .height(107.dp)
            .background(MaterialTheme.mdsInverse.mcColorActionPrimaryInverseDefault)
            .padding(start = 24.dp, top = 16.dp, end = 16.dp, bottom = 16.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // This icon is decorative and has no content description; the title text beside it is what
        // accessibility services read.
        Image(
            painter = painterResource(id = option.iconResourceId),
            contentDescription = null,
            modifier = Modifier.size(32.dp)
        )
        Spacer(Modifier.width(16.dp))
        Text(
            text = option.title,
            style = MaterialTheme.typography.mcSansBodySmallBold
        )
        // Takes the width left over after the icon, gap, title and chevron, which pushes the
        // chevron to the end edge.
        Spacer(Modifier.weight(1f))
        Image(
            painter = painterResource(id = R.drawable.alrizo_universal_general_icon_chevron_right),
            contentDescription = stringResource(R.string.content_description_chevron_icon_right),
            modifier = Modifier.size(18.dp),
            colorFilter = ColorFilter.tint(MaterialTheme.mds.actionPrimaryDefault)
        )
    }
    HorizontalDivider(modifier = Modifier, color = MaterialTheme.mds.layerSecondaryPressed)
}
