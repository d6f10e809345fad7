package EvneVel;

/**
 * The AWS regions by the names the AWSRegion setting takes (NORTHERNVIRGINIA, ...) or by their
 * codes (us-east-1, ...), and the domains of their service endpoints.
 */
public class AwsRegions
{
    /**
     * NAME=code pairs separated by commas. No name or code may hold = or , because getRegion
     * splits on both.
     */
    private static final String REGIONS = "OHIO=us-east-2,NORTHERNVIRGINIA=us-east-1,NORTHERNCALIFORNIA=us-west-1,OREGON=us-west-2,"
        + "CAPETOWN=af-south-1,HONGKONG=ap-east-1,TAIPEI=ap-east-2,HYDERABAD=ap-south-2,JAKARTA=ap-southeast-3,MALAYSIA=ap-southeast-5,"
        + "MELBOURNE=ap-southeast-4,MUMBAI=ap-south-1,OSAKA=ap-northeast-3,SEOUL=ap-northeast-2,SINGAPORE=ap-southeast-1,"
        + "SYDNEY=ap-southeast-2,THAILAND=ap-southeast-7,TOKYO=ap-northeast-1,CENTRAL=ca-central-1,CALGARY=ca-west-1,"
        + "BEIJING=cn-north-1,NINGXIA=cn-northwest-1,FRANKFURT=eu-central-1,IRELAND=eu-west-1,LONDON=eu-west-2,MILAN=eu-south-1,"
        + "PARIS=eu-west-3,SPAIN=eu-south-2,STOCKHOLM=eu-north-1,ZURICH=eu-central-2,TELAVIV=il-central-1,MEXICOCENTRAL=mx-central-1,"
        + "BAHRAIN=me-south-1,UAE=me-central-1,SAOPAULO=sa-east-1,GOVCLOUDEAST=us-gov-east-1,GOVCLOUDWEST=us-gov-west-1,"
        + "ISOLATEDUSEAST=us-iso-east-1,ISOLATEDUSEASTB=us-isob-east-1,ISOLATEDUSEASTF=us-isof-east-1,"
        + "ISOLATEDUSSOUTHF=us-isof-south-1,ISOLATEDUSWEST=us-iso-west-1,ISOLATEDEUWEST=eu-isoe-west-1";

    /**
     * The region's code: that of a name of the AWSRegion setting, else the value as given
     * (us-east-1 when it is empty).
     */
    public static String getRegion(String region)
    {
        // Names match regardless of case. A code such as us-east-1 matches no name and falls
        // through.
        for(String pair : REGIONS.split(","))
            if(pair.substring(0, pair.indexOf('=')).equalsIgnoreCase(region))
                return pair.substring(pair.indexOf('=') + 1);
        // A code is returned lowercased, so US-EAST-1 gives us-east-1. An empty value gives
        // us-east-1.
        return StringUtil.defaultIfEmpty(region, "us-east-1").toLowerCase();
    }

    /**
     * The domain of the region's endpoints, such as us-east-1.amazonaws.com or
     * cn-north-1.amazonaws.com.cn.
     */
    public static String getDomain(String region)
    {
        String code = getRegion(region);
        if(code.startsWith("cn-"))
            return code + ".amazonaws.com.cn";
        // us-isob- codes do not start with us-iso-, so the order of these two tests does not
        // matter. us-isof- and eu-isoe- codes fall through to amazonaws.com.
        if(code.startsWith("us-isob-"))
            return code + ".sc2s.sgov.gov";
        if(code.startsWith("us-iso-"))
            return code + ".c2s.ic.gov";
        return code + ".amazonaws.com";
    }
}
