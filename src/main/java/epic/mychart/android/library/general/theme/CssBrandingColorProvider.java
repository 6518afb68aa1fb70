package epic.mychart.android.library.general.theme;

import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.theme.IBrandedColorProvider;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.color.ColorUtil;

import epic.mychart.android.library.general.MyChartBrandingConfiguration.BrandedColorsMap;
import epic.mychart.android.library.utilities.TextUtil;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Provides methods to retrieve color branded resources as defined in the css string.
 */
public class CssBrandingColorProvider implements Serializable, IBrandedColorProvider {

    private CssSettings settings;

    public Integer lookupColor( String key ) {
        if (settings != null && settings.getColors() != null && settings.getColors().containsKey(key)) {
            // Only keys present in the map are parsed; a present but unparseable value gives
            // whatever parseRGBAString returns.
            return ColorUtil.parseRGBAString( (String) settings.getColors().get(key) );
        }

        return null;
    }

    public static CssBrandingColorProvider fromCss( String css ) {
        CssBrandingColorProvider inst = new CssBrandingColorProvider();
        inst.settings = new CssSettings( css );
        return inst;
    }

    @Override
    public Integer getBrandedColor( IPETheme.BrandedColor brandedResource ) {
        // A branded color with no mapping has no CSS keys to try, so it resolves to null here.
        BrandedColorsMap mapping = BrandedColorsMap.getMapping( brandedResource );
        if (mapping == null) {
            return null;
        }

        String cssKey = mapping.getWebCSSColorKey();
        return cssKey == null ? null : lookupColor(cssKey);
    }

    /**
     * Holds our conversion of a Css string to a map of colors for access
     */
    public static class CssSettings implements Serializable {

        private CssSettings( String css ) {
            if (StringUtils.isNullOrWhiteSpace( css )) {
                // Null or blank CSS yields an empty color map, never a null one.
                colors = new HashMap<>();
                return;
            }

            // Sections are keyed by the text after the first dash in a "#_BrandingSettings" header
            // line.
            Map settingsMap = new HashMap<String /* section name */, Map<String/* key */, String/* value */>>();
            String headerKey = null;
            Map sectionMap = new HashMap<String /* key */, String /* value */>();

            // Loop through the line separated settings and split them into their namespaces
            for( String line : css.split( "\n" ) ) {
                // Lines are trimmed before matching, so indentation in the CSS does not matter.
                line = TextUtil.trimOrEmpty(line);

                if (line.contains( "#_BrandingSettings" )) {
                    // If we're parsing a header now, reset our vars for the new map being built

                    if ( !StringUtils.isNullOrWhiteSpace( headerKey ) ) {
                        // add the current section to our map if we were building one
                        settingsMap.put( headerKey, sectionMap );
                    }

                    // Assumes a dash after the marker; a header line without one throws
                    // ArrayIndexOutOfBoundsException at tokens[1].
                    String[] tokens = line.split( "-" );
                    // Looks like: "#_BrandingSettings-Colors{", so remove the opening brace from the section name
                    headerKey = TextUtil.trimOrEmpty( tokens[1].replace( "{", "" ) );
                    sectionMap = new HashMap<String, String>();
                }
                else if( line.contains( "--WP" ) ) {
                    // if this is a mapping, store it in the map if we're building one
                    String[] tokens = line.split( ":" );
                    // A line like "--WPPrimary: #123456;" becomes key "WPPrimary" and value
                    // "#123456"; a value that itself holds a colon is cut at that colon.
                    String key = tokens[0].replace( "--", "" );
                    String value = tokens[1].split( ";" )[0];
                    // Mapping lines seen before any header go into a section map that is never
                    // stored.
                    sectionMap.put( TextUtil.trimOrEmpty( key ), TextUtil.trimOrEmpty( value ) );
                }
            }

            // The last section has no following header to flush it, so it is stored here.
            if( !StringUtils.isNullOrWhiteSpace( headerKey ) ) {
                // add our final values if we ended in the middle of processing
                settingsMap.put( headerKey, sectionMap );
            }

            // set colors map from the "Colors" section of settingsMap
            for ( Object obj : settingsMap.keySet() ) {
                String key = (String) obj;

                // If no "Colors" section exists, colors stays null and lookupColor returns null
                // for every key.
                if (key.equals("Colors")) {
                    colors = (Map) settingsMap.get( key );
                }
            }
        }

        public Map getColors() {
            return colors;
        }

        private Map colors;
    }
}
