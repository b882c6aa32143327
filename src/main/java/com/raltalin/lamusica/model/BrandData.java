/*
 * Holds the loaded station brands in one shared, lazily created instance: a map keyed by call
 * sign, a list of call signs in first-seen order for positional lookups, the latest brand list for
 * featured queries, and a radio scanner container. setBrandHash with a list is the load path; when
 * loaded brands already carry ids it only merges default images, otherwise it sorts, stores and
 * builds Radio objects for the scanner. The map-replacing setters change only the map and leave
 * the call-sign list and brand list as they were.
 */
package com.raltalin.lamusica.model;

import android.text.TextUtils;

import com.raltalin.lamusica.model.player.Radio;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BrandData {

    /**
     * Created on the first getInstance call and kept in this static field afterwards.
     */
    private static BrandData sBrandData;

    private HashMap<String, Brand> mBrandHash = new HashMap<>();
    private ArrayList<Brand> mBrands = new ArrayList<>();
    private RadioScannerContainer mRadioScannerContainer;

    /**
     * Appended only when the list form of setBrandHash first adds a call sign, so positions stay
     * stable across reloads and follow the sorted order of the load that introduced each sign.
     */
    private List<String> mCallSigns = new ArrayList<>();

    public static BrandData getInstance() {
        if (sBrandData == null) {
            sBrandData = new BrandData();
        }

        return sBrandData;
    }

    public void setBrand(String callsign, Brand brand) {
        mBrandHash.put(callsign, brand);
    }

    public Brand getBrand(String callsign) {
        return mBrandHash.get(callsign);
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside the list.
     */
    public String getCallSign(int position) {
        return mCallSigns.get(position);
    }
    
    public List<String> getCallSings() {
        return mCallSigns;
    }

    public Brand getBrandByCallSignPosition(int position) {
        String key = getCallSign(position);
        return mBrandHash.get(key);
    }

    public int getBrandDataSize() {
        return mBrandHash.size();
    }

    public boolean isEmpty() {
        return mBrandHash.isEmpty();
    }

    public RadioScannerContainer getRadioScannerContainer() {
        return mRadioScannerContainer;
    }

    /**
     * A fresh copy in HashMap iteration order, which bears no relation to the brands' order field.
     */
    public List<Brand> getBrandsAsArray() {
        return new ArrayList<>(mBrandHash.values());
    }

    public boolean haveDefaultImages() {
        // Checks a single brand, the first in map iteration order, as a sample for the whole set.
        return mBrandHash.isEmpty() ? false : getBrandsAsArray().get(0).defaultBrandImages != null;
    }


    public boolean haveCmeBrandPages() {
        // Same sampling: a non-empty id on one brand is taken to mean CMS brand pages are loaded.
        return  mBrandHash.isEmpty() ? false : !TextUtils.isEmpty(getBrandsAsArray().get(0).getId());
    }

    public List<Brand> getFeatured() {
        List<Brand> brands = new ArrayList<>();
        for (Brand brand: mBrands) {
            if (brand.isFeatured()) {
                brands.add(brand);
            }
        }

        return brands;
    }


    public void setBrandHash(List<Brand> brands) {
        // When CMS brand pages are already loaded, only their default images are updated

        if (haveCmeBrandPages()) {
            for (Brand brandPage: brands) {
                Brand existingBrandPage = mBrandHash.get(brandPage.getCallSign());
                if (existingBrandPage != null && brandPage != null && brandPage.defaultBrandImages != null && !brandPage.defaultBrandImages.isEmpty() ) {
                    existingBrandPage.defaultBrandImages = brandPage.defaultBrandImages;
                }
            }
        } else {
            ArrayList<Radio> radios = new ArrayList<>();

            // Sorts the caller's list in place, ascending by order, so new call signs enter
            // mCallSigns in that order.
            java.util.Collections.sort(brands, new java.util.Comparator<Brand>() {
                @Override
                public int compare(Brand lhs, Brand rhs) {
                    return lhs.compareTo(rhs);
                }
            });

            for (Brand brand : brands) {
                Brand existingBrand = mBrandHash.get(brand.getCallSign());

                if (existingBrand == null) {
                    mBrandHash.put(brand.getCallSign(), brand);
                    mCallSigns.add(brand.getCallSign());
                } else {
                    // A replacement brand inherits the existing brand's non-empty default images,
                    // which take precedence over any it brought itself.
                    if (existingBrand != null && existingBrand.defaultBrandImages != null && !existingBrand.defaultBrandImages.isEmpty()) {
                        brand.defaultBrandImages = existingBrand.defaultBrandImages;
                    }
                    mBrandHash.put(brand.getCallSign(), brand);
                }
                Radio radio = new Radio(brand.getTitle(), brand.getDescription(), brand.getCity(),
                        brand.getCallSign(), brand.streamURL, brand.getExploreImagery(),
                        brand.getDetailViewImagery(),
                        brand.getScanGenresColorCode(), brand.getFacebookText(), brand.getTwitterText());
                radios.add(radio);
            }

            // mBrands is replaced with the latest load, so a repeated load does not duplicate
            // entries.
            mBrands.clear();
            mBrands.addAll(brands);

            // Only the first load creates the scanner container; radios built on later loads are
            // discarded unless setRadioScannerContainer replaces it.
            if (mRadioScannerContainer == null) {
                mRadioScannerContainer = new RadioScannerContainer(radios);
            }
        }
    }

    public void setRadioScannerContainer(RadioScannerContainer radioScannerContainer) {
        this.mRadioScannerContainer = radioScannerContainer;
    }

    public HashMap<String, Brand> getBrandHash() {
        return mBrandHash;
    }

    /**
     * This and setBrandHash(HashMap) both swap the whole map without touching mCallSigns, so
     * positional lookups return null for call signs absent from the new map.
     */
    public void setBrands(HashMap<String, Brand> brands) {
        this.mBrandHash = brands;
    }

    public void setBrandHash(HashMap<String, Brand> brandHash) {
        this.mBrandHash = brandHash;
    }

    public ArrayList<Brand> getBrands() {
        return mBrands;
    }

    public void setBrands(ArrayList<Brand> brands) {
        this.mBrands = brands;
    }
}
