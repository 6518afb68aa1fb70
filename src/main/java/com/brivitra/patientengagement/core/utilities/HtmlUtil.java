/*
 * Turns an HTML fragment from the backend into a full page for an inline web view, using plain
 * string and regex rewrites rather than an HTML parser. prepareHtmlForInlineWebView runs the steps
 * in a fixed order: wrap the content in a body tag (with an RTL variant), put a viewport meta tag
 * in front, wrap each table in a horizontal scroll container with arrow buttons, then hook every
 * image's load events. The table and image steps insert their scripts before "</body>", so they
 * rely on the body wrapper having run first. At run time the page logs
 * IMAGES_FINISHED_LOADING_MESSAGE to the console, and refreshTableScrollingButtonsInjectionScript
 * can be evaluated later to recompute the arrow states.
 */
package com.brivitra.patientengagement.core.utilities;

import android.content.Context;

import com.brivitra.patientengagement.core.R;

/**
 * An html utility object for preparing html coming from the backend to be put into the app.
 */
public final class HtmlUtil {

    /**
     * The injected page script logs this exact text to the console once every image has fired
     * onload or onerror, or immediately when the page has no images, so callers reading console
     * output can match it.
     */
    public static final String IMAGES_FINISHED_LOADING_MESSAGE = "imagesFinishedLoadingMessage";

    /**
     * The table wrapper markup, the page-load script and
     * refreshTableScrollingButtonsInjectionScript all find the scroll containers by this class, so
     * it must stay identical in all three.
     */
    private static final String scrollableDivClassName = "scrollableDiv";

    private static String addBodyTag(String htmlString, boolean shouldUseRtl) {
        String bodyStartTag;

        if (shouldUseRtl) {
            // Inline styles that force left-to-right are relaxed so each span takes its direction
            // from its own text; the patterns match only these exact spellings, so "direction:ltr"
            // without the space is left unchanged.
            htmlString = htmlString.replaceAll("direction: ltr", "direction: auto")
                    .replaceAll("<span", "<span dir=\"auto\"")
                    .replaceAll("text-align: left;", "");

            // Zero margin and padding let the content sit flush in the view, and overflow-wrap
            // breaks long words instead of widening the page.
            bodyStartTag = "<body dir=\"rtl\" " +
                    "style=\"" +
                    "margin:0;" +
                    "padding:0;" +
                    "overflow-wrap:break-word" +
                    "\">";

        } else {
            bodyStartTag = "<body " +
                    "style=\"" +
                    "margin:0;" +
                    "padding:0;" +
                    "overflow-wrap:break-word" +
                    "\">";
        }

        String bodyEndTag = "</body>";

        // This wrapper produces the "</body>" that makeTablesScroll and
        // addImageLoadingHandlerScript later use as their insertion point.
        return bodyStartTag + htmlString + bodyEndTag;
    }

    private static String addMetaTag(String htmlString) {
        String metaTag = "<meta name=\"viewport\" content=\"width=device-width\">";

        // The meta tag goes in front of the body, so the body's closing tag stays near the end;
        // width=device-width sizes the layout to the screen instead of a wide default viewport.
        return metaTag + htmlString + "</meta>";
    }

    /**
     * The injected script defines a function with this name, and setUpImageLoadingHandling writes
     * the same name into each image's onload and onerror, so both uses must match.
     */
    private static final String JAVASCRIPT_IMAGE_LOADING_HANDLER_FUNCTION_NAME = "imageLoaded";
    /**
     * The counter counts onload and onerror events, so an image that fails to load still counts
     * towards the finished message.
     */
    private static final String JAVASCRIPT_IMAGE_LOADING_INJECTION =
            "var len = document.images.length, counter = 0;" +
                    "if (len === 0) { console.log('" + IMAGES_FINISHED_LOADING_MESSAGE + "'); }" +
                    "function " + JAVASCRIPT_IMAGE_LOADING_HANDLER_FUNCTION_NAME + "() " +
                    "{counter++;" +
                    "if (counter === len) {console.log('" + IMAGES_FINISHED_LOADING_MESSAGE + "'); } }";

    private static String addImageLoadingHandlerScript(String htmlString) {
        String imageLoadedScriptTag = "<script>" +
                JAVASCRIPT_IMAGE_LOADING_INJECTION +
                "</script>";

        // Insert this script before the closing body tag, or append it if there is none
        String ending = "</body>";
        if (htmlString.contains(ending)) {
            // Every "</body>" in the string receives its own copy of the script.
            return htmlString.replaceAll("</body>", imageLoadedScriptTag + "</body>");
        }

        // Without a closing body tag the script is appended at the end, after the images it
        // counts.
        return htmlString + imageLoadedScriptTag;
    }

    /**
     * Wraps each table in a horizontally scrollable container with left and right arrow buttons,
     * and adds the script that drives the scrolling and sets the alt text of images.
     */
    private static String makeTablesScroll(Context context, String htmlString) {
        // Each arrow is an empty element showing only its right and bottom borders; rotating it
        // 135deg makes it point left, and -45deg makes it point right.
        final String borderStyle = "border:solid black;border-width:0 3px 3px 0;padding:3px";
        final String containerDivClassName = "containerDiv";
        final String leftArrowContainerClassName = "leftArrowContainer";
        final String rightArrowContainerClassName = "rightArrowContainer";
        final String leftArrowClassName = "leftArrowIcon";
        final String rightArrowClassName = "rightArrowIcon";
        final String arrowSideLength = "25px";
        final String leftArrowButtonClassName = "leftArrowButtonClassName";
        final String rightArrowButtonClassName = "rightArrowButtonClassName";
        // One press scrolls 40 px over 100 ms; scrollTo advances in 20 ms steps, so a press takes
        // five animation frames.
        final String arrowPressedScrollAmount = "40";
        final String animationDuration = "100";

        final String color = "white";
        final String backgroundColor = "rgba(0,0,0,0.3)";

        // The arrow containers are absolutely positioned inside the containerDiv, which is
        // position:relative, so each covers the full height of its own table's edge rather than
        // the page's.
        String rightArrowStyle = "position:absolute;" +
                "display:flex;" +
                "align-items:center;" +
                "justify-content:center;" +
                "top:0;" +
                "bottom:0;" +
                "right:0;" +
                "width:" + arrowSideLength +
                ";background-color:" + backgroundColor;

        String leftArrowStyle = "position:absolute;" +
                "display:flex;" +
                "align-items:center;" +
                "justify-content:center;" +
                "top:0;" +
                "bottom:0;" +
                "left:0;" +
                "width:" + arrowSideLength +
                ";background-color:" + backgroundColor;

        // Transparent buttons lie exactly over the arrow containers, so taps reach the buttons
        // while the arrows show through.
        String rightButtonStyle = "position:absolute;" +
                "top:0;" +
                "bottom:0;" +
                "right:0;" +
                "width:" + arrowSideLength +
                ";background-color:transparent;" +
                "border:none;" +
                "outline:none;";

        String leftButtonStyle = "position:absolute;" +
                "top:0;" +
                "bottom:0;" +
                "left:0;" +
                "width:" + arrowSideLength +
                ";background-color:transparent;" +
                "border:none;" +
                "outline:none";

        // Runs with "this" set to a scrollable div and finds its arrows and buttons through the
        // parent container. Example: scrollWidth 500, clientWidth 300 and scrollLeft 0 give
        // amountNotScrolled 200, so only the right arrow shows; at scrollLeft 200 the value is 0,
        // so only the left arrow shows.
        String divScrolledScript = "function DivScrolled() {" +
                "var newScrollLeft = this.scrollLeft, " +
                "width = this.clientWidth, " +
                "scrollWidth = this.scrollWidth;" +

                "var amountNotScrolled = scrollWidth - newScrollLeft - width;" +

                "var leftContainerDiv = this.parentElement.getElementsByClassName('" + leftArrowContainerClassName + "')[0];" +

                "var rightContainerDiv = this.parentElement.getElementsByClassName('" + rightArrowContainerClassName + "')[0];" +

                "var leftButton = this.parentElement.getElementsByClassName('" + leftArrowButtonClassName + "')[0];" +

                "var rightButton = this.parentElement.getElementsByClassName('" + rightArrowButtonClassName + "')[0];" +

                "if (amountNotScrolled != 0 && newScrollLeft != 0) " +
                "{" +
                "leftContainerDiv.style.visibility = 'visible';" +
                "rightContainerDiv.style.visibility = 'visible';" +
                "leftButton.disabled = false;" +
                "rightButton.disabled = false;" +
                "}" +
                "else if (amountNotScrolled != 0) " +
                "{" +
                "leftContainerDiv.style.visibility = 'hidden';" +
                "rightContainerDiv.style.visibility = 'visible';" +
                "leftButton.disabled = true;" +
                "rightButton.disabled = false;" +
                "}" +
                "else if (newScrollLeft != 0) " +
                "{" +
                "leftContainerDiv.style.visibility = 'visible';" + "rightContainerDiv.style.visibility = 'hidden';" + "leftButton.disabled = false;" + "rightButton.disabled = true;" + "}" + "else {" + "leftContainerDiv.style.visibility = 'hidden';" + "rightContainerDiv.style.visibility = 'hidden';" + "leftButton.disabled = true;" + "rightButton.disabled = true;" + "}" + "}";

        // A button and its scrollable div are siblings inside the same containerDiv, so the button
        // reaches the div through its parent.
        String rightButtonPressedScript = "function RightButtonPressed(button) " +
                "{" +
                "var scrollableDiv = button.parentElement.getElementsByClassName('" + scrollableDivClassName + "')[0];" +
                "scrollTo(scrollableDiv, scrollableDiv.scrollLeft + " + arrowPressedScrollAmount + ", " + animationDuration + ");" +
                "}";

        String leftButtonPressedScript = "function LeftButtonPressed(button) " +
                "{" +
                "var scrollableDiv = button.parentElement.getElementsByClassName('" + scrollableDivClassName + "')[0];" +
                "scrollTo(scrollableDiv, scrollableDiv.scrollLeft - " + arrowPressedScrollAmount + ", " + animationDuration + ");" +
                "}";

        // On load, each scroll container gets DivScrolled as its onscroll handler, which is then
        // called once to set the initial arrow state. Each image gets alt text from a string
        // resource, with backslashes and single quotes escaped so the text stays valid inside the
        // single-quoted JS literal. Assigning window.onload replaces any onload handler set
        // earlier in the page.
        String pageLoadedScript = "<script>window.onload = PageLoaded;" +
                "function PageLoaded() " +
                "{var scrollableDivs = document.getElementsByClassName(\"" + scrollableDivClassName + "\"); " +
                "for (var i=0; i<scrollableDivs.length; i++)" +
                " {scrollableDivs[i].onscroll = DivScrolled;" +
                "scrollableDivs[i].onscroll();}" +
                "var images = document.getElementsByTagName('img');" +
                "for (var i=0; i<images.length; i++)" +
                " {images[i].alt = '" + context.getString(R.string.wp_core_imagecouldnotberetrieved).replace("\\", "\\\\").replace("'", "\\'") + "';}" +
                "} " +
                divScrolledScript +
                rightButtonPressedScript +
                leftButtonPressedScript +

                // Smooth horizontal scroll with ease-in-out animation

                "function scrollTo(element, to, duration) " +
                "{" +
                "var start = element.scrollLeft," +
                "change = to - start," +
                "currentTime = 0," +
                "increment = 20;" +

                "var animateScroll = function()" +
                "{" +
                "currentTime += increment;" +
                "var val = Math.easeInOutQuad(currentTime, start, change, duration);" +
                "element.scrollLeft = val;" +
                "if(currentTime < duration) {" +
                "setTimeout(animateScroll, increment);" +
                "}" +
                "};" +

                "animateScroll();" +

                "}" +

                "Math.easeInOutQuad = function (t, b, c, d) {" +
                "t /= d/2;" +
                "if (t < 1) return c/2*t*t + b;" +
                "t--;" +
                "return -c/2 * (t*(t-2) - 1) + b;" +
                "};" +

                "</script>";

        // Tags written as "<table" followed by whitespace or ">" are wrapped, so a bare "<table>"
        // also gets a scroll container.
        String newHtmlString = htmlString.replaceAll("<table(?=[\\s>])", "<div class=\"" + containerDivClassName + "\" style=\"" + "position:relative" + "\">" + "<div class=\"" + scrollableDivClassName + "\" style=\"" + "overflow-x:scroll;white-space:nowrap" + "\">" + "<table");
        // Only the exact lowercase "</table>" is matched. Each match closes the scrollable div,
        // adds both arrows and their buttons, and then closes the container div opened before the
        // table.
        newHtmlString = newHtmlString.replaceAll("</table>", "</table></div>" + "<div class=\"" + leftArrowContainerClassName + "\" style=\"" + leftArrowStyle + "\">" + "<i class=\"" + leftArrowClassName + "\" style=\"" + borderStyle + ";transform:rotate(135deg);border-color:" + color + "\"></i>" + "</div>" + "<button onclick='LeftButtonPressed(this)' class=\"" + leftArrowButtonClassName + "\" style=\"" + leftButtonStyle + "\">" + "</button>" + "<div class=\"" + rightArrowContainerClassName + "\" style=\"" + rightArrowStyle + "\">" + "<i class=\"" + rightArrowClassName + "\" style=\"" + borderStyle + ";transform:rotate(-45deg);border-color:" + color + "\"></i>" + "</div>" + "<button onclick='RightButtonPressed(this)' class=\"" + rightArrowButtonClassName + "\" style=\"" + rightButtonStyle + "\">" + "</button>" + "</div>");
        // The scrolling script goes before the closing body tag that addBodyTag added.
        newHtmlString = newHtmlString.replaceAll("</body>", pageLoadedScript + "</body>");

        return newHtmlString;
    }

    /**
     * Script to force reassessment of the current scroll location of the tables on the page and to enable/disable/show/hide the buttons accordingly
     */
    public static final String refreshTableScrollingButtonsInjectionScript = "var scrollableDivs = document.getElementsByClassName('" + scrollableDivClassName + "');" + "for (var i=0; i<scrollableDivs.length; i++) {" + "scrollableDivs[i].onscroll();" + "} 1;"; // Ends with a dummy return value

    /**
     * Prepares html string for use within an inline web view.
     *
     * @param context  The resource context.
     * @param htmlText The html to use within the web view.
     * @param isRtl    True if the text is in rtl, false if it isn't.
     * @return A copy of the incoming html string with modifications so that it can work well within a web view on this device.
     */
    public static String prepareHtmlForInlineWebView(Context context, String htmlText, boolean isRtl) {
        // The body wrapper must come first because the later steps insert their scripts before
        // "</body>".
        htmlText = addBodyTag(htmlText, isRtl);
        htmlText = addMetaTag(htmlText);
        // Tables are handled before images, so the image-counting script is placed after the
        // page-load script, with both ending up before "</body>".
        htmlText = makeTablesScroll(context, htmlText);
        htmlText = setUpImageLoadingHandling(htmlText);

        return htmlText;
    }

    /**
     * Hooks the onload of each image and adds the script that reports when all images have loaded.
     */
    private static String setUpImageLoadingHandling(String htmlString) {
        // "<img" followed by whitespace, "/" or ">" is matched. Each image reports to the counter
        // defined in the injected script, whether it loads or fails.
        htmlString = htmlString.replaceAll("<img(?=[\\s/>])", "<img onload=\"" + JAVASCRIPT_IMAGE_LOADING_HANDLER_FUNCTION_NAME + "()\" onerror=\"" + JAVASCRIPT_IMAGE_LOADING_HANDLER_FUNCTION_NAME + "()\"");
        htmlString = addImageLoadingHandlerScript(htmlString);

        return htmlString;
    }

}
