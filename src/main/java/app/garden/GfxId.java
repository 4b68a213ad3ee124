package app.garden;

/**
 * The images, in the order of their quads in TextureAtlas. The sprites before scalablePicture0 are
 * loaded from assets/gfx/<name>.png; the code adds offsets inside the groups below.
 */
public enum GfxId {
	// plain boxes, stretched by drawBox
	whiteBlock, blackBlock, whiteBlend, whiteBlendSmall, menuBackGround, menuBackGround2,
	// headers and buttons
	menuHeader, menuHeader1, menuHeader2, backButton1, backWhite, buttonHighlight, iconHighlight,
	closeButton, infoCoverHandle, infoLetter, forwardBlack, forwardWhite,
	// favourites: favIconOff + 0 off, + 1 on
	favIconBack, favIconOff, favIconOn, favIconSmall,
	// map label and garden icon
	roundBorder, arrowBorder, mapIconColored,
	// cover
	coverTitleBack, coverGardensEng, coverGardensIta, coverPayoffEng, coverPayoffIta, coverLogo,
	fbBlueBut,
	// credits logos
	CCIAALogo, ProvComoLogo, ProvLeccoLogo, GrandiGiardiniLogo,
	// englishFlag + language
	englishFlag, italianFlag,
	// shareBut + 0 share, + 1 credits
	shareBut, creditsBut,
	// cover bars: bar i at 2i, highlighted at 2i + 1
	coverBar1, coverBar1High, coverBar2, coverBar2High, coverBar3, coverBar3High, coverBarCenter1,
	coverBarCenter1High, coverBarCenter2, coverBarCenter2High, coverBarCenter3,
	coverBarCenter3High,
	// introduction tabs, highlighted at + 1
	coverBarSmall1, coverBarSmall1High, coverBarSmallCenter1, coverBarSmallCenter1High,
	// mailIcon + 0..3: mail, Facebook, Twitter, review
	mailIcon, facebookIcon, twitterIcon, reviewIcon,
	// mapIcon + 0..3: map, call, web, mail
	mapIcon, callIcon, webIcon, emailIcon,
	// tabHeader1 + 0 selected, + 1 other
	tabHeader1, tabHeader2,
	// picture spots: spot2 marks the shown one
	spot1, spot2,
	// list rows: left, centre, right; highlighted at + 3
	listTopLeft, listTopCenter, listTopRight, listHighLeft, listHighCenter, listHighRight,
	// nine-patches for drawPanel, row by row
	picBoxTopLeft, picBoxTopCenter, picBoxTopRight, picBoxCenterLeft, picBoxCenter,
	picBoxCenterRight, picBoxBottomLeft, picBoxBottomCenter, picBoxBottomRight, popupTopLeft,
	popupTopCenter, popupTopRight, popupCenterLeft, popupCenter, popupCenterRight,
	popupBottomLeft, popupBottomCenter, popupBottomRight,
	// scrollbar thumbs: start cap, middle, end cap
	scrollBarLeftH2, scrollBarCenterH2, scrollBarRightH2, scrollBarLeftV1, scrollBarCenterV1,
	scrollBarRightV1, scrollBarLeftV2, scrollBarCenterV2, scrollBarRightV2,
	// list thumbnails, one per garden
	gardenPic0, gardenPic1, gardenPic2, gardenPic3, gardenPic4, gardenPic5, gardenPic6,
	gardenPic7, gardenPic8, gardenPic9, gardenPic10, gardenPic11, gardenPic12, gardenPic13,
	gardenPic14, gardenPic15, gardenPic16, gardenPic17, gardenPic18, gardenPic19, gardenPic20,
	gardenPic21, gardenPic22, gardenPic23, gardenPic24, gardenPic25, gardenPic26, gardenPic27,
	gardenPic28, gardenPic29, gardenPic30, gardenPic31, gardenPic32, gardenPic33, gardenPic34,
	gardenPic35, gardenPic36, gardenPic37, gardenPic38, gardenPic39, gardenPic40, gardenPic41,
	gardenPic42, gardenPic43, gardenPic44, gardenPic45, gardenPic46, gardenPic47, gardenPic48,
	gardenPic49, gardenPic50,
	// texture slots filled at run time: cover, map tiles, garden pictures
	scalablePicture0, scalablePicture1, scalablePicture2, scalablePicture3,
	// offscreen targets: text pages, then the screen snapshots
	scrollBuffer0, scrollBuffer1, scrollBuffer2, scrollBuffer3, scrollBuffer4, scrollBuffer5,
	scrollBuffer6, scrollBuffer7, backBuffer, frontBuffer,
	kNumGfxIds
}
