package com.brivitra.patientengagement.authentication.login.utilities;

import android.util.Xml;

import com.brivitra.patientengagement.authentication.login.models.LoginConfigurationFile;
import com.brivitra.patientengagement.core.webservice.processor.IWebResponseProcessor;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Implements the IWebResponseProcessor interface for processing the Configuration File.
 * This class parses the configuration file XML from the InputStream passed into it.
 */
public class ConfigurationFileProcessor implements IWebResponseProcessor<LoginConfigurationFile> {

    @Override
    public LoginConfigurationFile getResponse(InputStream inputStream, Map<String, List<String>> headers) {
        try {
            String chunk;
            // The reader uses the platform default charset, and readLine removes line breaks, so
            // each line is rejoined with a newline in the cached and parsed text.
            BufferedReader streamReader=new BufferedReader(new InputStreamReader(inputStream));
            String cacheString="";
            while ((chunk = streamReader.readLine()) != null) {
                // Repeated string concatenation makes this quadratic in the number of lines.
                cacheString = cacheString + chunk + "\n";
            }

            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(new ByteArrayInputStream(cacheString.getBytes(StandardCharsets.UTF_8)), null);
            // Moves to the root start tag, which LoginConfigurationFile.parseXML expects.
            parser.nextTag();
            LoginConfigurationFile configurationFile = new LoginConfigurationFile();
            configurationFile.parseXML(parser);
            configurationFile.setCacheString(cacheString);
            return configurationFile;
        }
        catch (XmlPullParserException | IOException ex) {
            ex.printStackTrace();
        }
        finally {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

}
