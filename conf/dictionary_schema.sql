-- NMR-STAR dictionary schema: the nine tables that Load and CSVparser fill

DROP TABLE IF EXISTS aditSuperGrp;
CREATE TABLE aditSuperGrp (
	superGrpId INTEGER,
	superGrpName VARCHAR(127),
	ViewFlags VARCHAR(127),
	description VARCHAR(1024)
);

DROP TABLE IF EXISTS aditCatGrp;
CREATE TABLE aditCatGrp (
	groupId INTEGER,
	sfCategory VARCHAR(127),
	catGrpViewName VARCHAR(127),
	catGrpViewHelp VARCHAR(1024),
	superGrpId INTEGER,
	superGrpName VARCHAR(127),
	mandatoryNumber INTEGER,
	allowUserFcode VARCHAR(127),
	aditReplicable VARCHAR(127),
	validateFlgs VARCHAR(127)
);

DROP TABLE IF EXISTS dict;
CREATE TABLE dict (
	dictionarySeq INTEGER,
	originalCategory VARCHAR(127),
	originalTag VARCHAR(127),
	aditCatGrpId INTEGER,
	aditCatManFlg VARCHAR(127),
	aditCatViewName VARCHAR(127),
	aditCatViewType VARCHAR(127),
	aditSuperCatId INTEGER,
	aditSuperCatName VARCHAR(127),
	dbTableManual VARCHAR(127),
	dbColumnManual VARCHAR(127),
	dbType VARCHAR(127),
	depMandatory VARCHAR(127),
	indexFlag VARCHAR(127),
	internalFlag VARCHAR(127),
	primaryKey VARCHAR(127),
	dbNullable VARCHAR(127),
	enumeratedFlg VARCHAR(127),
	itemEnumClosedFlg VARCHAR(127),
	rowIndexFlg VARCHAR(127),
	sfIdFlg VARCHAR(127),
	sfLabelFlg VARCHAR(127),
	sfCategoryFlg VARCHAR(127),
	loopFlag VARCHAR(127),
	framecodeValueFlg VARCHAR(127),
	validateFlgs VARCHAR(127),
	foreignTable VARCHAR(127),
	foreignColumn VARCHAR(127),
	description VARCHAR(1024),
	aditItemViewName VARCHAR(127),
	example VARCHAR(1024),
	help VARCHAR(1024)
);

DROP TABLE IF EXISTS aditEnumHdr;
CREATE TABLE aditEnumHdr (
	enumId INTEGER,
	sfCategory VARCHAR(127),
	originalTag VARCHAR(127)
);

DROP TABLE IF EXISTS aditEnumDtl;
CREATE TABLE aditEnumDtl (
	enumId INTEGER,
	value VARCHAR(127),
	detail VARCHAR(127)
);

DROP TABLE IF EXISTS enumTies;
CREATE TABLE enumTies (
	enumId INTEGER,
	sfCategory VARCHAR(127),
	originalTag VARCHAR(127)
);

DROP TABLE IF EXISTS manualOverride;
CREATE TABLE manualOverride (
	orderNum INTEGER,
	sfCategory VARCHAR(127),
	originalTag VARCHAR(127),
	depMandatory VARCHAR(127)
);

DROP TABLE IF EXISTS nmrCifMatch;
CREATE TABLE nmrCifMatch (
	nmrStarTag VARCHAR(127),
	cifTag VARCHAR(127)
);

DROP TABLE IF EXISTS validationLinks;
CREATE TABLE validationLinks (
	ctlSfCategory VARCHAR(127),
	ctlTag VARCHAR(127),
	ctlValue VARCHAR(127),
	depSfCategory VARCHAR(127),
	depTag VARCHAR(127),
	validateFlags VARCHAR(127)
);
