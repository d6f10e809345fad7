package EvneVel;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Hashtable;
import java.util.Map;

/**
 * An AWS credentials (or config) file: [name] or [profile name] sections of key = value lines, #
 * and ; starting comments. A profile is read by the connection properties' names, which stand for
 * the file's keys (AccessKey for aws_access_key_id, RoleARN for role_arn, ...); other names are
 * keys of the file themselves.
 */
public class ProfileFile
{
    private final Hashtable<String, Profile> profiles = new Hashtable<String, Profile>();

    public ProfileFile(String path) throws QueryException
    {
        Profile profile = null;
        try
        {
            // The whole file is read at once; a later section with the same name replaces the
            // earlier one.
            for(String line : Files.readAllLines(Paths.get(path)))
            {
                // Lines before any section are ignored, as are comment lines and those with no key
                // before the first =. Keys are lowercased, and a value keeps any later = signs.
                line = line.trim();
                // The name is trimmed and a leading "profile " dropped, so [profile dev] and [dev]
                // both give dev.
                if(line.startsWith("[") && line.endsWith("]"))
                    profiles.put(line.substring(1, line.length() - 1).trim().replaceFirst("^profile\\s+", ""), profile = new Profile());
                else if(profile != null && line.indexOf('=') > 0 && !line.startsWith("#") && !line.startsWith(";"))
                    profile.values.put(line.substring(0, line.indexOf('=')).trim().toLowerCase(), line.substring(line.indexOf('=') + 1).trim());
            }
        }
        catch(IOException ex)
        {
            // Any read failure, a missing file included, becomes a QueryException carrying the
            // cause.
            throw new QueryException(ErrorCategory.CORE.name(), "The AWS credentials file " + path + " could not be read: " + StringUtil.describe(ex), ex);
        }
    }

    /**
     * The profiles by name.
     */
    public Map<String, Profile> profiles()
    {
        return profiles;
    }

    /**
     * The keys of one profile.
     */
    public static class Profile
    {
        /**
         * Pairs of property name, then file key; lookups step by two, so the pairs must stay
         * aligned. Two names lead to aws_session_token and two to role_arn.
         */
        private static final String[] KEYS = {"AccessKey", "aws_access_key_id", "SecretKey", "aws_secret_access_key", "SecurityToken", "aws_session_token",
            "AwsSessionToken", "aws_session_token", "Region", "region", "RoleARN", "role_arn", "AWSRoleARN", "role_arn", "MfaSerialNumber", "mfa_serial",
            "TemporaryTokenDuration", "duration_seconds", "AwsExternalId", "external_id", "AWSWebIdentityToken", "web_identity_token_file"};

        private final Hashtable<String, String> values = new Hashtable<String, String>();

        /**
         * The value of the key the property stands for; null when the profile has none.
         * UseEC2Roles is whether credential_source is Ec2InstanceMetadata.
         */
        public String get(String name)
        {
            // Null when credential_source is absent; otherwise "true" or "false".
            if(name.equalsIgnoreCase("UseEC2Roles"))
                return values.containsKey("credential_source") ? String.valueOf(values.get("credential_source").equalsIgnoreCase("Ec2InstanceMetadata")) : null;
            for(int i = 0; i < KEYS.length; i += 2)
                if(KEYS[i].equalsIgnoreCase(name))
                    return values.get(KEYS[i + 1]);
            // Names not in KEYS are looked up as file keys, lowercased as the keys were stored.
            return values.get(name.toLowerCase());
        }
    }
}
