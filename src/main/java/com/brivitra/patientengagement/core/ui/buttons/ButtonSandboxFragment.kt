/*
 * Builds a test screen that shows five CoreButton variants and drives them from controls in the
 * inflated layout. onViewCreated collects the buttons into buttonArray, and a click on any of them
 * calls buttonClicked, which steps one shared tone and priority pair and applies it to every
 * button. Control-panel switches push icon placement, disabled, loading and orientation states to
 * the same list, and four other buttons toggle their own labels to exercise wrapping. The binding
 * and the list hold views only between onCreateView and onDestroyView.
 */
package com.brivitra.patientengagement.core.ui.buttons

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.brivitra.patientengagement.core.component.IComponentHost
import com.brivitra.patientengagement.core.databinding.WpCoreButtonSandboxBinding

class ButtonSandboxFragment : Fragment() {

    private var _binding: WpCoreButtonSandboxBinding? = null
    /**
     * Throws if read before onCreateView or after onDestroyView, because _binding is null outside
     * that window.
     */
    private val binding get() = _binding!!

    /**
     * Indexes into ButtonPriority.values() and ButtonTone.values(); all buttons share them, so
     * they always show the same combination.
     */
    private var priorityIndex = 0
    private var toneIndex = 0
    private val buttonArray = ArrayList<CoreButton>()

    fun buttonClicked() {
        toneIndex += 1
        // The tone index wraps when it reaches size - 1, and then the priority advances; with four
        // tones, a click at tone 2 moves to tone 0 of the next priority.
        if (toneIndex == ButtonTone.values().size - 1) {
            toneIndex = 0;
            priorityIndex += 1;
            // The priority index wraps to 0 after its last value, so the cycle repeats without
            // end.
            if (priorityIndex == ButtonPriority.values().size) {
                priorityIndex = 0
            }
        }

        buttonArray.forEach {
            it.setPriority(ButtonPriority.values()[priorityIndex])
            it.setTone(ButtonTone.values()[toneIndex])
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        _binding = WpCoreButtonSandboxBinding.inflate(inflater, container, false)
        return binding.root

    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
        // The list still holds views of the destroyed layout; without clearing it, the next
        // onViewCreated would append a second set.
        buttonArray.clear()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        //Buttons
        buttonArray += binding.standardButton
        buttonArray += binding.shortcutButton
        buttonArray += binding.linkButton
        buttonArray += binding.floatingButton
        buttonArray += binding.actionStripButton

        buttonArray.forEach {
            it.setOnClickListener {
                buttonClicked()
            }
        }

        //Control Panel
        binding.iconSwitch.setOnCheckedChangeListener { _, isChecked -> buttonArray.forEach { it.putIconAfterText = isChecked } }
        binding.disabledSwitch.setOnCheckedChangeListener { _, isChecked -> buttonArray.forEach { it.setDisabled(isChecked) } }
        binding.loadingSwitch.setOnCheckedChangeListener { _, isChecked ->
            buttonArray.forEach {
                if (isChecked) {
                    it.startLoading("Example developer set loading accessibility announcement")
                } else {
                    it.stopLoading()
                }
            }
        }
        // Checked means VERTICAL and unchecked means HORIZONTAL.
        binding.orientationSwitch.setOnCheckedChangeListener { _, isChecked ->
            buttonArray.forEach {
                it.setOrientation(if (isChecked) ButtonOrientation.VERTICAL else ButtonOrientation.HORIZONTAL)
            }
        }

        //ButtonSet Control Panel
        binding.wrapButtonOne.setOnClickListener {
            // Compares the current text to flip between the long sentence and a short label, so
            // each click changes how much width the button needs.
            binding.wrapButtonOne.setText(if (binding.wrapButtonOne.getText() == "This is a long string that will force the button set to be vertical") "Button" else "This is a long string that will force the button set to be vertical")
        }
        binding.wrapButtonTwo.setOnClickListener {
            binding.wrapButtonTwo.setText(if (binding.wrapButtonTwo.getText() == "This is a long string that will force the button set to be vertical") "Second Button" else "This is a long string that will force the button set to be vertical")
        }
        binding.matchButtonOne.setOnClickListener {
            binding.matchButtonOne.setText(if (binding.matchButtonOne.getText() == "This is a long string that will force the button set to be vertical") "Button One" else "This is a long string that will force the button set to be vertical")
        }
        binding.matchButtonTwo.setOnClickListener {
            binding.matchButtonTwo.setText(if (binding.matchButtonTwo.getText() == "This is a long string that will force the button set to be vertical") "Button Two" else "This is a long string that will force the button set to be vertical")
        }

        //Connecting ScrollView
        binding.floatingButton.scrollView = binding.scrollView

        //ToolbarExpansion Trigger
        if (context is IComponentHost) {
            (context as IComponentHost).setToolBarExpanded(false)
            (context as IComponentHost).setToolBarExpanded(true)
        }
    }

}
