package app.garden;

/**
 * The fixed strings of res/raw/langdata, in its order (the README tells how it is remade).
 */
public enum StringId {
	// popups and headers
	AddedToFavoritesStr, TellYourFriensStr, ShareMessageStr, GardensStr, Como1Str, LeccoStr, MapStr,
	OnlineStr, CreditsStr,
	// credits
	AninitiativebyStr, CCIAAComoURLStr, ProvinciaComoURLStr, OriginaltextbyStr, GrandiGiardiniURLStr,
	DisclaimerStr, ContactEmailStr, VersionStr, DesignedByStr,
	// IntroductionsStr + 0..2: the cover bars
	IntroductionsStr, GardensBarStr, MapBarStr,
	// ProvinciaComoStr + 0..2: the three introductions
	ProvinciaComoStr, CCIAAComoStr, GrandiGiardiniStr,
	// MapIconStr + 0..3: the info panel's icons
	MapIconStr, CallIconStr, WebsiteIconStr, EmailIconStr,
	// picture captions, named by the gardens' data
	ParterreCaptionStr, LakeViewCaptionStr, AzaleaCaptionStr, LoggiaCaptionStr, GreenhouseCaptionStr,
	AvenueCaptionStr,
	// PalazzoGallioStr + g: garden g's name, in the order of GardenMapScreen.gardenNames
	PalazzoGallioStr, VillaMyliusVigoniStr, VillaBagattiValsecchiStr, VillaFogazzaroStr,
	VillaLaCollinaStr, GrandHotelVillaSerbelloniStr, GiardiniDiVillaSerbelloniStr,
	VillaMelziDErilStr, VillaCarlottaStr, GrandHotelTremezzoStr, ParcoTeresioOlivelliStr,
	VillaDelBalbianelloStr, VillaLeoniStr, VillaRacheleBeccariaStr, CasaPrandoniStr,
	VillaPassalacquaStr, VillaIlPizzoStr, IlGiardinoDellaValleStr, VillaDEsteStr, VillaErbaStr,
	VillaDelGrumelloStr, VillaOlmoStr, VillaParraviciniRevelStr, VillaGalliaStr, VillaSaporitiStr,
	VillaImbonatiStr, ParcoDiVillaGuardiaStr, VillaPeduzziStr, CasaSantaChiaraStr,
	VillaSanBenedettoMenniStr, VillaParravicinoSossnovskyStr, VillaLeDueTorretteStr,
	VillaCastelloDuriniStr, VillaCarcanoStr, PalazzoPeregoStr, ParcoDiFinoMornascoStr,
	FondazioneMinoprioStr, ParcoComunaleDiVenianoStr, CastelloDiVezioStr, VillaCipressiStr,
	VillaMonasteroStr, OrtoBotanicoDiValmadreraStr, VillaGomesStr, VillaBertarelliStr,
	VillaCabellaStr, VillaDePontiStr, VillaSommiPicenardiStr, VillaGreppiStr, GiardinoDiEvaStr,
	VillaConfalonieriStr, VillaFacchiStr,
	// GravedonaStr + g: garden g's town
	GravedonaStr, MenaggioStr, VaredoStr, ValsoldaStr, GrianteStr, BellagioStr, Bellagio2Str,
	Bellagio3Str, TremezzoStr, Tremezzo2Str, Tremezzo3Str, LennoStr, OssuccioStr, Ossuccio2Str,
	ArgegnoStr, MoltrasioStr, CernobbioStr, Cernobbio2Str, Cernobbio3Str, Cernobbio4Str, ComoStr,
	Como2Str, Como3Str, Como4Str, Como5Str, SanFermoDellaBattagliaStr, VillaGuardiaStr,
	OlgiateComascoStr, TavernerioStr, AlbeseConCassanoStr, ErbaStr, PonteLambroStr, MeroneStr,
	AnzanoDelParcoStr, CremnagoStr, FinoMornascoStr, VertemateConMinoprioStr, VenianoStr,
	PerledoStr, VarennaStr, Varenna2Str, ValmadreraStr, MaggianicoStr, GalbiateStr, CalolziocorteStr,
	CernuscoLombardoneStr, OlgiateMolgoraStr, MonticelloBrianzaStr, MerateStr, Merate2Str,
	CasatenovoStr,
	kNumStrings
}
