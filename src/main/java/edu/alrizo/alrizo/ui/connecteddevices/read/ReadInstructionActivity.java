/*
 * Hosts the reading-instruction screen. onCreate sets the layout and turns the toolbar title into
 * a back control, then loads a ReadingInstructionFragment only when the launching intent carries
 * extras. Back presses first pop fragments off the back stack and close the activity only when the
 * stack is empty.
 */
package edu.alrizo.alrizo.ui.connecteddevices.read;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.compose.runtime.internal.StabilityInferred;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.alrizo.patient.R;

import dagger.hilt.android.AndroidEntryPoint;

import kotlin.NoWhenBranchMatchedException;

import org.jetbrains.annotations.Nullable;

@AndroidEntryPoint
@StabilityInferred(parameters = 1)
public final class ReadInstructionActivity extends Hilt_ReadInstructionActivity {
   public static final int $stable = 0;

   private final void setupBackButton() {
      TextView actionViewTitle = (TextView)this.findViewById(R.id.action_view_title);
      actionViewTitle.setText(this.getText(R.string.menu_back));
      ReadInstructionActivity activity = this;
      // The listener captures the activity so the static onBackClicked can act on it.
      InstrumentationCallbacks.setOnClickListenerCalled(actionViewTitle, view -> onBackClicked(activity, view));
   }

   // Pops the fragment back stack if it has entries, otherwise closes the activity.
   public static final void onBackClicked(ReadInstructionActivity activity, View view) {
      boolean hasBackStack;
      if (activity.getSupportFragmentManager().getBackStackEntryCount() > 0) {
         hasBackStack = true;
      } else {
         hasBackStack = false;
      }

      // A back stack count of 2, for example, gives branch 1 and a pop, and a count of 0 gives
      // branch 0 and finish(). The default case is unreachable with these two values.
      byte branch;
      if (hasBackStack) {
         branch = 1;
      } else {
         branch = 0;
      }

      switch(branch) {
      case 0:
         activity.finish();
         return;
      case 1:
         activity.getSupportFragmentManager().popBackStackImmediate();
         return;
      default:
         throw new NoWhenBranchMatchedException();
      }
   }

   @Override
   public void onCreate(@Nullable Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.setContentView(R.layout.activity_read_instruction);
      this.setupBackButton();
      // With no extras the screen shows only the toolbar. Otherwise the whole extras bundle goes
      // to loadFragment under the tag "<init>".
      Bundle extras = this.getIntent().getExtras();
      if (extras != null) {
         this.loadFragment(new ReadingInstructionFragment(), "<init>", extras);
      }

   }
}
