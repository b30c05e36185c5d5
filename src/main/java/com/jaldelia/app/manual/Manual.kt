/*
 * Models a manual that arrives as JSON and is passed between Android components as a Parcelable.
 * Gson fills fields by their @SerializedName keys. A Manual holds language variants and a tree of
 * Index entries; each Index holds ContentBlocks, and each block holds Content items whose subclass
 * carries the text, image or table payload. Every writeToParcel has a matching createFromParcel in
 * its CREATOR that reads the same fields in the same order, with each list sent as a count
 * followed by its items.
 */
package com.jaldelia.app.manual

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.jaldelia.app.manual.product.ProductImage

/**
 * Every field has a default, so a Manual can be built with no arguments; the parcel layout follows
 * the order of writes in writeToParcel, not the order of constructor parameters.
 */
data class Manual(
    @SerializedName("manual_id")
    @Expose
    var id: Int = 0,
    @SerializedName("is_active")
    @Expose
    var active: Boolean = false,
    @SerializedName("name")
    @Expose
    var name: String = "",
    @SerializedName("slug")
    @Expose
    var slug: String = "",
    @SerializedName("general_status")
    @Expose
    var generalStatus: Int = 0,
    @SerializedName("general_status_name")
    @Expose
    var generalStatusName: String = "",
    @SerializedName("document_header")
    @Expose
    var documentHeader: String = "",
    @SerializedName("document_footer")
    @Expose
    var documentFooter: String = "",
    @SerializedName("document_init")
    @Expose
    var documentInit: String = "",
    @SerializedName("init_image")
    @Expose
    var initImage: ProductImage = ProductImage(),
    @SerializedName("manual_live")
    @Expose
    var live: Boolean = false,
    @SerializedName("language_manuals")
    @Expose
    var languageManuals: List<LanguageManual> = emptyList(),
    @SerializedName("indexes")
    @Expose
    var indexes: List<Index> = emptyList()
): Parcelable {

    /**
     * Unlike the other nested types, none of the four fields has a default, so every construction
     * must supply all of them.
     */
    data class LanguageManual(
        @SerializedName("id")
        @Expose
        var id: Int,
        @SerializedName("lang")
        @Expose
        var lang: String,
        @SerializedName("name")
        @Expose
        var name: String,
        @SerializedName("manual")
        @Expose
        var manual: String
    ) : Parcelable {
        override fun describeContents(): Int {
            return 0
        }

        /**
         * The order id, lang, name, manual must stay in step with createFromParcel below, since a
         * Parcel carries no field names.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(id)
            dest.writeString(lang)
            dest.writeString(name)
            dest.writeString(manual)
        }

        companion object CREATOR : Parcelable.Creator<LanguageManual> {
            /**
             * The !! holds because writeToParcel only writes non-null Strings; a parcel that
             * carries a null string here throws NullPointerException.
             */
            override fun createFromParcel(parcel: Parcel): LanguageManual {
                return LanguageManual(
                    id = parcel.readInt(),
                    lang = parcel.readString()!!,
                    name = parcel.readString()!!,
                    manual = parcel.readString()!!
                )
            }

            override fun newArray(size: Int): Array<LanguageManual?> {
                return arrayOfNulls(size)
            }
        }
    }

    data class Index(
        @SerializedName("index_id")
        @Expose
        var id: Int = -1,
        @SerializedName("index")
        @Expose
        var index: String = "",
        @SerializedName("name")
        @Expose
        var name: String = "",
        @SerializedName("new_page")
        @Expose
        var newPage: Boolean = false,
        @SerializedName("is_subindex")
        @Expose
        var subindex: Boolean = false,
        @SerializedName("order")
        @Expose
        var order: Int = -1,
        @SerializedName("content_blocks")
        @Expose
        var contentBlocks: List<ContentBlock> = emptyList(),
        var subIndices: List<Index> = emptyList()
    ) : Parcelable {
        override fun describeContents(): Int {
            return 0
        }

        /**
         * Example layout: an Index with two content blocks and no sub-indices writes its six
         * scalar fields, then 2, then both blocks inline, then 0.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(id)
            dest.writeString(index)
            dest.writeString(name)
            // Booleans travel as the ints 1 and 0, and createFromParcel turns any non-zero value
            // back into true.
            dest.writeInt(if (newPage) 1 else 0)
            dest.writeInt(if (subindex) 1 else 0)
            dest.writeInt(order)
            dest.writeInt(contentBlocks.size)
            // Blocks are written inline without a class name, so the reader must call
            // ContentBlock.createFromParcel directly rather than readParcelable.
            contentBlocks.forEach { it.writeToParcel(dest, 0) }
            dest.writeInt(subIndices.size)
            // Each sub-index writes its own full layout, nested children included, so the write
            // recurses to the depth of the tree.
            subIndices.forEach { it.writeToParcel(dest, 0) }
        }

        companion object CREATOR : Parcelable.Creator<Index> {
            override fun createFromParcel(parcel: Parcel): Index {
                // List(n) runs its lambda n times in order, so the items are consumed from the
                // parcel one after another; sub-indices recurse into this same createFromParcel.
                return Index(
                    id = parcel.readInt(),
                    index = parcel.readString()!!,
                    name = parcel.readString()!!,
                    newPage = parcel.readInt() != 0,
                    subindex = parcel.readInt() != 0,
                    order = parcel.readInt(),
                    contentBlocks = List(parcel.readInt()) { ContentBlock.createFromParcel(parcel) },
                    subIndices = List(parcel.readInt()) { createFromParcel(parcel) }
                )
            }

            override fun newArray(size: Int): Array<Index?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * A named block of Content items within an Index.
     */
    data class ContentBlock(
        @SerializedName("name")
        @Expose
        var name: String = "",
        @SerializedName("keywords")
        @Expose
        var keywords: String = "",
        @SerializedName("order")
        @Expose
        var order: Int = -1,
        @SerializedName("is_active")
        @Expose
        var active: Boolean = false,
        @SerializedName("block_id")
        @Expose
        var blockId: Int = -1,
        @SerializedName("content")
        @Expose
        var content: List<Content> = emptyList()
    ): Parcelable {
        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(name)
            dest.writeString(keywords)
            dest.writeInt(order)
            dest.writeInt(if (active) 1 else 0)
            dest.writeInt(blockId)
            dest.writeInt(content.size)
            // writeParcelable records the concrete class before the data, so a StringContent,
            // ImageContent or TableContent is rebuilt through its own CREATOR rather than the base
            // Content one.
            content.forEach { dest.writeParcelable(it, flags) }
        }

        companion object CREATOR : Parcelable.Creator<ContentBlock> {
            /**
             * readParcelable uses the class name written in writeToParcel to find the matching
             * CREATOR; the !! relies on the writer never writing a null item.
             */
            override fun createFromParcel(parcel: Parcel): ContentBlock {
                return ContentBlock(
                    name = parcel.readString()!!,
                    keywords = parcel.readString()!!,
                    order = parcel.readInt(),
                    active = parcel.readInt() != 0,
                    blockId = parcel.readInt(),
                    content = List(parcel.readInt()) { parcel.readParcelable(ContentBlock::class.java.classLoader)!! }
                )
            }

            override fun newArray(size: Int): Array<ContentBlock?> {
                return arrayOfNulls(size)
            }
        }
    }

    open class Content @JvmOverloads constructor (
        @SerializedName("content_type_id")
        @Expose
        var typeId: Int = -1,
        @SerializedName("content_is_icon")
        @Expose
        var isIcon: Int = -1,
        @SerializedName("content_type_title")
        @Expose
        var typeTitle: String = ""
    ) : Parcelable {

        override fun describeContents(): Int {
            return 0
        }

        /**
         * Subclasses override this completely, so these three fields are written only for a plain
         * Content.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(typeId)
            dest.writeInt(isIcon)
            dest.writeString(typeTitle)
        }

        companion object CREATOR : Parcelable.Creator<Content> {
            override fun createFromParcel(parcel: Parcel): Content {
                return Content(
                    typeId = parcel.readInt(),
                    isIcon = parcel.readInt(),
                    typeTitle = parcel.readString()!!
                )
            }

            override fun newArray(size: Int): Array<Content?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Text payload for a Content item.
     */
    data class StringContent(
        @SerializedName("content")
        @Expose
        var content: String = ""
    ) : Content() {
        /**
         * The base constructor first sets typeId to -1; this init then replaces it with
         * TEXT_CONTENT on every construction through this constructor, createFromParcel included.
         */
        init { typeId = TEXT_CONTENT }

        /**
         * Only content is written: after a round trip typeId comes from the init block, while
         * isIcon and typeTitle take their defaults of -1 and "".
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(content)
        }

        companion object CREATOR : Parcelable.Creator<StringContent> {
            override fun createFromParcel(parcel: Parcel): StringContent {
                return StringContent(parcel.readString()!!)
            }

            override fun newArray(size: Int): Array<StringContent?> {
                return arrayOfNulls(size)
            }
        }
    }

    data class ImageContent(
        @SerializedName("content")
        @Expose
        var content: ProductImage = ProductImage()
    ) : Content() {
        /**
         * Same pattern as StringContent: typeId is set to IMAGE_CONTENT here rather than carried
         * in the parcel.
         */
        init { typeId = IMAGE_CONTENT }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            // The ProductImage goes in through writeParcelable, so its class name is written
            // before its data.
            dest.writeParcelable(content, flags)
        }

        companion object CREATOR : Parcelable.Creator<ImageContent> {
            override fun createFromParcel(parcel: Parcel): ImageContent {
                // Reads back the ProductImage written by writeParcelable in writeToParcel; the !!
                // relies on content never being written as null.
                return ImageContent(parcel.readParcelable(ImageContent::class.java.classLoader)!!)
            }

            override fun newArray(size: Int): Array<ImageContent?> {
                return arrayOfNulls(size)
            }
        }
    }

    data class TableContent(
        @SerializedName("content")
        @Expose
        var content: String = ""
    ) : Content() {
        /**
         * typeId is set to TABLE_CONTENT here rather than read from the parcel, while content
         * travels as a single String.
         */
        init { typeId = TABLE_CONTENT }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(content)
        }

        companion object CREATOR : Parcelable.Creator<TableContent> {
            override fun createFromParcel(parcel: Parcel): TableContent {
                return TableContent(parcel.readString()!!)
            }

            override fun newArray(size: Int): Array<TableContent?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The read side in createFromParcel must mirror this exact sequence, including the count
     * written before each list.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(id)
        dest.writeInt(if (active) 1 else 0)
        dest.writeString(name)
        dest.writeString(slug)
        dest.writeInt(generalStatus)
        dest.writeString(generalStatusName)
        dest.writeString(documentHeader)
        dest.writeString(documentFooter)
        dest.writeString(documentInit)
        // Written with its class name so readParcelable can locate ProductImage's CREATOR on the
        // read side.
        dest.writeParcelable(initImage, flags)
        dest.writeInt(if (live) 1 else 0)
        dest.writeInt(languageManuals.size)
        // Language entries are written inline, and nested writes pass 0 as flags rather than the
        // caller's flags.
        languageManuals.forEach { it.writeToParcel(dest, 0)}
        dest.writeInt(indexes.size)
        indexes.forEach { it.writeToParcel(dest, 0) }
    }

    companion object CREATOR : Parcelable.Creator<Manual> {

        /**
         * Codes for generalStatus.
         */
        const val GENERAL_STATUS_PUBLIC: Int = 0
        const val GENERAL_STATUS_PRIVATE: Int = 1

        /**
         * Codes for Content.typeId; the StringContent, ImageContent and TableContent init blocks
         * assign TEXT_CONTENT, IMAGE_CONTENT and TABLE_CONTENT.
         */
        const val TEXT_CONTENT: Int = 0
        const val IMAGE_CONTENT: Int = 1
        const val TABLE_CONTENT: Int = 2
        const val TABLE_DYNAMIC_CONTENT: Int = 2
        const val TABLE_MANAGEMENT_CONTENT: Int = 1
        const val TABLE_IMAGE_CONTENT: Int = 3

        /**
         * Example: a parcel holding 1 language entry and 3 indexes reads thirteen fields in write
         * order, with the count 1 followed by one LanguageManual and the count 3 followed by three
         * Index trees.
         */
        override fun createFromParcel(parcel: Parcel): Manual {
            return Manual(
                id = parcel.readInt(),
                active = parcel.readInt() != 0,
                name = parcel.readString()!!,
                slug = parcel.readString()!!,
                generalStatus = parcel.readInt(),
                generalStatusName = parcel.readString()!!,
                documentHeader = parcel.readString()!!,
                documentFooter = parcel.readString()!!,
                documentInit = parcel.readString()!!,
                initImage = parcel.readParcelable(Manual::class.java.classLoader)!!,
                live = parcel.readInt() != 0,
                languageManuals = List(parcel.readInt()) { LanguageManual.createFromParcel(parcel) },
                indexes = List(parcel.readInt()) { Index.createFromParcel(parcel) }
            )
        }

        /**
         * Used by the Parcel framework to size typed arrays; each slot starts as null.
         */
        override fun newArray(size: Int): Array<Manual?> {
            return arrayOfNulls(size)
        }
    }
}
