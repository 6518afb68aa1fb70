/*
 * Holds the fields of a token response as plain strings. getObject reads one JSON object from a
 * JsonReader into a fresh instance through the setters, copying the seven known keys and skipping
 * all others. The two-string constructor builds an instance directly from an access token and a
 * refresh token, with every other field left null. Every field is a String, so the class can be
 * Serializable without further work.
 */
package edu.alrizo.alrizo.model;

import android.util.JsonReader;
import android.util.JsonToken;

import edu.alrizo.library.model.JsonObject;
import edu.alrizo.library.utility.SafeJsonParsing;

import java.io.Serializable;

public class TokenInformation extends JsonObject<TokenInformation> implements Serializable
{
    public String idToken;
    public String refreshToken;
    /**
     * Kept as the text returned by SafeJsonParsing.safeFieldString, not as a number, so callers
     * must convert it themselves.
     */
    public String expiresIn;
    /**
     * Filled from the "error" key; parsing does not separate error responses from token responses,
     * so one instance can carry both tokens and error fields.
     */
    public String error;
    public String errorDescription;
    public String accessToken;
    public String tokenType;

    public TokenInformation()
    {
        super();
    }

    public TokenInformation(String accessToken, String refreshToken)
    {
        super();

        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
    }

    /**
     * Never reads or changes this instance and never returns null: a JSON null yields a new
     * instance with every field null, and the null token is consumed.
     */
    @Override
    public TokenInformation getObject(JsonReader reader) throws Exception
    {
        TokenInformation tokenInformation = new TokenInformation();

        if (reader.peek() != JsonToken.NULL)
        {
            reader.beginObject();
            while (reader.hasNext())
            {
                // A name of "" matches no case and reaches the default branch, which skips the
                // value.
                String name = reader.peek() != JsonToken.NULL ? reader.nextName() : "";
                switch (name)
                {
                    case "access_token":
                        tokenInformation.setAccessToken(SafeJsonParsing.safeFieldString(reader));
                        break;
                    case "expires_in":
                        tokenInformation.setExpiresIn(SafeJsonParsing.safeFieldString(reader));
                        break;
                    case "id_token":
                        tokenInformation.setIdToken(SafeJsonParsing.safeFieldString(reader));
                        break;
                    case "refresh_token":
                        tokenInformation.setRefreshToken(SafeJsonParsing.safeFieldString(reader));
                        break;
                    case "token_type":
                        tokenInformation.setTokenType(SafeJsonParsing.safeFieldString(reader));
                        break;
                    case "error":
                        tokenInformation.setError(SafeJsonParsing.safeFieldString(reader));
                        break;
                    case "error_description":
                        tokenInformation.setErrorDescription(SafeJsonParsing.safeFieldString(reader));
                        break;
                    // Skipping the value of an unknown key keeps the reader on the next name;
                    // without it, the next nextName call would meet a value and throw.
                    default:
                        reader.skipValue();
                        break;
                }
            }
            // Consumes the closing brace, so the caller's reader sits just after this object.
            reader.endObject();
        }
        else
        {
            // Consumes the null so the reader still advances past this value.
            reader.nextNull();
        }
        return tokenInformation;
    }

    public String getAccessToken()
    {
        return accessToken;
    }

    public String getError()
    {
        return error;
    }

    public String getErrorDescription()
    {
        return errorDescription;
    }

    public String getExpiresIn()
    {
        return expiresIn;
    }

    public final void setExpiresIn(String expiresIn)
    {
        this.expiresIn = expiresIn;
    }

    public String getIdToken()
    {
        return idToken;
    }

    public final void setIdToken(String idToken)
    {
        this.idToken = idToken;
    }

    public String getRefreshToken()
    {
        return refreshToken;
    }

    public final void setRefreshToken(String refreshToken)
    {
        this.refreshToken = refreshToken;
    }

    public String getTokenType()
    {
        return tokenType;
    }

    public final void setTokenType(String tokenType)
    {
        this.tokenType = tokenType;
    }

    public void setAccessToken(String accessToken)
    {
        this.accessToken = accessToken;
    }

    public final void setError(String error)
    {
        this.error = error;
    }

    public final void setErrorDescription(String errorDescription)
    {
        this.errorDescription = errorDescription;
    }
}
