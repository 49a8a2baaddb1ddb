/*
 * Builds the fixed asset list for a native request. The constructor adds ten assets with ids 1
 * through 10. Each carries a required flag and exactly one of a title, image, video or data spec.
 * Request creates one of these by default, and Native serializes it into its request string.
 */
package c1x.lib.adhive.dao.bidRequest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("ALL")
public class Native_ {

    @SerializedName("assets")
    @Expose
    private List<Asset> assets = new ArrayList<>();

    /**
     * Ids follow insertion order; required is 1 for title, icon, sponsored, desc, sale price and
     * call to action, and 0 for background image, video, rating and price.
     */
    public Native_() {
        //Title
        Asset asset = new Asset();
        asset.setId(1);
        asset.setRequired(1);
        asset.setTitle(new Title());

        // A new Asset is created before every add, so each list entry is its own object; reusing
        // one instance would make every entry show the last settings.
        assets.add(asset);

        //Icon
        asset = new Asset();
        asset.setId(2);
        asset.setRequired(1);
        asset.setImg(new Img(50, 50, 1));
        assets.add(asset);

        //Background image
        asset = new Asset();
        asset.setId(3);
        asset.setRequired(0);
        asset.setImg(new Img(836, 627, 3));
        assets.add(asset);

        //Video
        asset = new Asset();
        asset.setId(4);
        asset.setRequired(0);
        asset.setVideo(new VideoNative());
        assets.add(asset);

        //Sponsored
        asset = new Asset();
        asset.setId(5);
        asset.setRequired(1);
        asset.setData(new Data( 1));
        assets.add(asset);

        //Desc
        asset = new Asset();
        asset.setId(6);
        asset.setRequired(1);
        asset.setData(new Data( 2));
        assets.add(asset);

        //rating
        asset = new Asset();
        asset.setId(7);
        asset.setRequired(0);
        asset.setData(new Data( 3));
        assets.add(asset);

        //price
        asset = new Asset();
        asset.setId(8);
        asset.setRequired(0);
        asset.setData(new Data( 6));
        assets.add(asset);

        //sale price
        asset = new Asset();
        asset.setId(9);
        asset.setRequired(1);
        asset.setData(new Data( 7));
        assets.add(asset);

        //calltoaction
        asset = new Asset();
        asset.setId(10);
        asset.setRequired(1);
        asset.setData(new Data( 12));
        assets.add(asset);

    }

    public List<Asset> getAssets() {
        return assets;
    }

    public void setAssets(List<Asset> assets) {
        this.assets = assets;
    }
}
